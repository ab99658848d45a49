/*
 * Sorts VideoFormat objects by comparing four int fields in priority order and returning at the
 * first one that differs. The constructor ignores its CameraController2 argument, so the
 * comparator keeps no state. compareFormats applies the same ordering to typed arguments.
 */
package unnamed;

import java.util.Comparator;

final class CameraController2$3 implements Comparator {
    CameraController2$3(CameraController2 cameracontroller2){

    }
    @Override
    public final int compare(Object o, Object o1) {
        // fourcc descending, then width, height and fps ascending
        VideoFormat videoformat = (VideoFormat) o;
        // Both arguments must be VideoFormat instances, because the casts throw ClassCastException
        // for any other type.
        VideoFormat videoformat1 = (VideoFormat) o1;
        // With fourcc 256 against 20 this returns 20 - 256 = -236, so the 256 format sorts first.
        // A result of 0 means all four fields are equal.
        if(videoformat.fourcc != videoformat1.fourcc)
            return videoformat1.fourcc - videoformat.fourcc;
        if(videoformat.width != videoformat1.width)
            return videoformat.width - videoformat1.width;
        if(videoformat.height != videoformat1.height)
            return videoformat.height - videoformat1.height;
        if(videoformat.fps != videoformat1.fps)
            return videoformat.fps - videoformat1.fps;
        return 0;
        
     }
    /**
     * Same four-field ordering as compare, but it takes typed arguments and needs no casts.
     */
    private static int compareFormats(VideoFormat videoformat, VideoFormat videoformat1) {
        if(videoformat.fourcc != videoformat1.fourcc)
            return videoformat1.fourcc - videoformat.fourcc;
        if(videoformat.width != videoformat1.width)
            return videoformat.width - videoformat1.width;
        if(videoformat.height != videoformat1.height)
            return videoformat.height - videoformat1.height;
        if(videoformat.fps != videoformat1.fps)
            return videoformat.fps - videoformat1.fps;
        return 0;
    }
}
