// Stand-in for the core SDK's animation direction (com.brisatra.core.flow.controller), which is not
// served.
package com.brisatra.core.flow.controller

enum class AnimationDirection {
    LEFT,
    RIGHT,
    UP,
    DOWN,
}
