// Stand-in for the AR engine's QR code scanner. There is no camera here, so the QR code in front of
// the camera is a setting: inFrontOfCamera holds its text ("" for none) and starts from the system
// property garretix.qr. While this scanner is attached to a streamer and started, each frame that
// streamer peeks carries that text; stopped, or with nothing in front of the camera, frames carry "".
package cn.garretix;

public class QRCodeScanner {

    public static volatile String inFrontOfCamera = System.getProperty("garretix.qr", "");
    private volatile boolean started = false;

    public boolean attachStreamer(CameraFrameStreamer streamer) {
        streamer.qrScanner = this;
        return true;
    }

    public boolean start() {
        started = true;
        return true;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    String read() {
        return started ? inFrontOfCamera : "";
    }
}
