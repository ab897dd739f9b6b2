/*
 * Static setters for platform options. They set a job's required network, the ImageDecoder memory
 * policy and allocator, and the display cutout mode of window layout params. They also offer a
 * type check for ImageDecoder sources.
 */
package app.platform;

import android.app.job.JobInfo;
import android.graphics.ImageDecoder;
import android.net.NetworkRequest;
import android.view.WindowManager;

public final class PlatformSetters {
    public static void setJobNetwork(JobInfo.Builder b, NetworkRequest n) {
        b.setRequiredNetwork(n);
    }

    public static void setMemorySizePolicyLowRam(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
    }

    public static void setCutoutModeAlways(WindowManager.LayoutParams lp) {
        // ALWAYS lets the window extend into the cutout on every edge. The setter below limits
        // this to the short edges.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    public static void setCutoutModeShortEdges(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static void setHardwareAllocator(ImageDecoder decoder) {
        // Chooses the hardware allocator, in contrast to PlatformQueries.setSoftwareAllocator.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
    }

    public static void checkImageSource(Object source) {
        // The cast is the whole effect: a non-null argument that is not an ImageDecoder.Source
        // throws ClassCastException, and null passes.
        ImageDecoder.Source imageSource = (ImageDecoder.Source) source;
    }
}
