package app.license;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Hands a message to the desktop's mail client as a mailto: address. It sends nothing itself; where
 * the desktop has no mail client, it prints why.
 */
final class MailSender {

    final URI address;

    MailSender(String to, String subject, String body) {
        address = URI.create("mailto:" + to + "?subject=" + encode(subject) + "&body=" + encode(body));
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
                Desktop.getDesktop().mail(address);
            } else {
                System.out.println("No mail client to send to " + to);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
