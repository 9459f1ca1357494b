// Stand-in for the AR engine's camera background renderer: it draws nothing and has no error
// message to show.
package cn.garretix;

public class Renderer {

    public void render(Frame frame, Vec4I viewport) {
    }

    public boolean renderErrorMessage(Vec4I viewport) {
        return false;
    }

    public void dispose() {
    }
}
