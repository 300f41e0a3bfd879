/*
 * Hosts a CameraXFragment child in R.id.camera_container and forwards resume and pause to it. On
 * creation it asks for camera and microphone access if either is missing. A child is created in
 * every onStart, and again once both permissions come back granted; each time it replaces the
 * previous child, is stored in cameraFragment, and onReadyCallback runs. A RenderScript context
 * lives from onActivityCreated until onDestroyView.
 */
package liveness.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.renderscript.RenderScript
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.brisatra.liveness.R

class CameraFragment : Fragment() {

    /**
     * Passed as-is into every new CameraXFragment, and that child's analysis binding dereferences
     * it with !!, so set it before onStart.
     */
    var controlInterface: LivenessFragment3? = null
    /**
     * Holds the most recently created child, and stays null until the first onStart.
     */
    var cameraFragment: CameraXFragment? = null
    /**
     * Invoked right after each replace commit; commit() only schedules the transaction, so the
     * child may not have its view yet.
     */
    var onReadyCallback: (() -> Unit)? = null
    private var renderScript: RenderScript? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The answer comes to onRequestPermissionsResult, request code 1.
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // If even one permission is missing, both are requested together.
        if (permissions.any { ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED }) {
            requestPermissions(permissions, 1)
        }
    }

    override fun onResume() {
        super.onResume()
        cameraFragment?.onResume()
    }

    override fun onPause() {
        // The child pauses before this fragment's own super call.
        cameraFragment?.onPause()
        super.onPause()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.activity_camera, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controlInterface as LivenessFragment3
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Released and nulled in onDestroyView, so a later onActivityCreated builds a fresh one.
        renderScript = RenderScript.create(context)
    }

    override fun onDestroyView() {
        renderScript?.destroy()
        renderScript = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start, so coming back to the foreground swaps in a brand-new child.
        val newCameraFragment = CameraXFragment(controlInterface)
        childFragmentManager.beginTransaction()
            .replace(R.id.camera_container, newCameraFragment)
            .commit()
        cameraFragment = newCameraFragment

        onReadyCallback?.invoke()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // Index 0 is the camera result and index 1 the audio result, in the order
                // requested in onCreate.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    val newCameraFragment = CameraXFragment(controlInterface)
                    childFragmentManager.beginTransaction()
                        .replace(R.id.camera_container, newCameraFragment)
                        .commit()
                    cameraFragment = newCameraFragment

                    onReadyCallback?.invoke()
                } else {
                    // No child is created here; any child from onStart stays in place.
                    Log.e("CameraFragment", "No permissions granted to use camera.")
                }
            }
        }
    }
}
