// Stand-in for the app's backend, written for local runs and tests.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * The files named in settings.json as "${host}files/static/&lt;name&gt;": a plain solid picture (colour
 * from the name) for images, a one-line page for .html. Other names are not served.
 */
final class Placeholder {

    private Placeholder() {
    }

    static State.Upload file(String name) {
        String lower = name.toLowerCase();
        State.Upload up = new State.Upload();
        up.name = name;
        if (lower.endsWith(".html")) {
            up.contentType = "text/html; charset=utf-8";
            up.data = ("<html><body><h3>约觅</h3><p>" + name.substring("static/".length()) + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            return up;
        }
        if (!(lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".gif"))) {
            return null;
        }
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65535f, 0.45f, 0.9f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bos);
        } catch (IOException e) {
            return null;
        }
        up.contentType = "image/png";
        up.data = bos.toByteArray();
        return up;
    }
}
