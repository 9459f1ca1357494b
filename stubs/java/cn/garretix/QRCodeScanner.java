// Stand-in for the AR engine's QR code scanner: it attaches, starts and stops; it reads no codes.
package cn.garretix;

public class QRCodeScanner {

    public boolean attachStreamer(CameraFrameStreamer streamer) {
        return true;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }
}
