// Stand-in for the core SDK's licence data (com.brisatra.core.domain.brisatraLicense), which is not
// served. No licence is ever loaded: brisatraLicense stays null unless a test sets it itself.
package com.brisatra.core.domain.brisatraLicense

class BrisatraLicense(val uuid: String, val token: String)

object BrisatraLicenseHelper {
    @Volatile
    var brisatraLicense: BrisatraLicense? = null
}
