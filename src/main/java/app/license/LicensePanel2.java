/*
 * Paints a license agreement as centered headings followed by numbered sections, wrapped in a
 * column at most 800 pixels wide and centered in the panel. paint resets the vertical cursor yPos
 * and recomputes the margins from the current width. It then draws the LicensePanel's licenseText
 * and a fixed series of sections. Each helper draws at yPos and advances it, so the order of calls
 * is the layout. drawNumberedSection returns the next section number, which paint passes along
 * through the calls. Wrapping measures text with FontMetrics and cuts it at the last space until
 * it fits.
 */
package app.license;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import geom.FontFactory;
import geom.Sizes;

@SuppressWarnings({"serial"})
    final class LicensePanel2 extends JPanel {

    // Supplies licenseText, which is read on every paint.
    private LicensePanel license;
    // Set at the start of paint and read by every helper, so the helpers work only inside a paint
    // pass.
    private int panelWidth;

    LicensePanel2(LicensePanel licensePanel) {
        license = licensePanel;
        this.setBackground(Color.white);
        // The preferred height is fixed and is not derived from the amount of text drawn.
        this.setPreferredSize(Sizes.dimension(800, 1520));
    }

    // yPos is the baseline of the next line to draw. sectionGap is added before each numbered
    // section and after the first heading.
    private int yPos = 20, sectionGap = 20;
    // bodyFontSize is used for the headings and section labels. headingFontSize is used for the
    // wrapped body text and the subsection letters. lineHeight is the step between wrapped lines.
    private int bodyFontSize = 16, lineHeight = 16, headingFontSize = 13;
    private int indent = 20, numberColumnWidth = 50;
    // These are recomputed from the width in each paint.
    private int leftMargin, numberX, textX;

    // For example, a panel 1000 wide and text 400 wide gives x = 300. yPos is not advanced here,
    // so callers add the gap themselves.
    private void drawCentered(String text, FontMetrics metrics, Graphics2D g) {
        int x = (panelWidth - metrics.stringWidth(text)) / 2;
        g.drawString(text, x, yPos);
    }

    // Cuts the text back word by word until it fits the given width.
    private static int findFittingLength(String text, int availableWidth, FontMetrics metrics) {
        int len = text.length();
        int measured = metrics.stringWidth(text);
        while (measured > availableWidth) {
            len = text.lastIndexOf(' ');
            text = text.substring(0, len);
            measured = metrics.stringWidth(text);
        }
        return len;
    }

    // The first line starts at lineIndent, and later lines start at indent. For example, with
    // panelWidth 800, leftMargin 0 and lineIndent 40, the first line gets 740 pixels and later
    // lines get 760.
    private void drawWrapped(String body, int lineIndent, Graphics2D g) {
        g.setFont(FontFactory.getFont("Dialog.plain", Font.PLAIN, headingFontSize));
        FontMetrics metrics = g.getFontMetrics();
        int availableWidth = panelWidth - lineIndent - indent - 2 * leftMargin;
        int charsOnLine = findFittingLength(body, availableWidth, metrics);
        // The loop ends when the remaining text fits whole. Trimming the remainder drops the space
        // at which the text was cut.
        while (charsOnLine < body.length()) {
            g.drawString(body.substring(0, charsOnLine), leftMargin + lineIndent, yPos);
            yPos += lineHeight;
            lineIndent = indent;
            body = body.substring(charsOnLine);
            body = body.trim();
            availableWidth = panelWidth - lineIndent - indent - 2 * leftMargin;
            charsOnLine = findFittingLength(body, availableWidth, metrics);
        }
        // An empty body draws nothing and leaves yPos unchanged.
        if (body.length() > 0) {
            g.drawString(body.substring(0, charsOnLine), leftMargin + lineIndent, yPos);
            yPos += lineHeight;
        }
    }

    // The number, the label and the first line of the body share one baseline, because yPos is
    // advanced only inside drawWrapped.
    private int drawNumberedSection(int number, String label, String body, Graphics2D g) {
        yPos += sectionGap;
        g.setFont(FontFactory.getFont("Dialog.plain", FontFactory.headingStyle, bodyFontSize));
        FontMetrics metrics = g.getFontMetrics();
        String numberText = number + ".";
        g.drawString(numberText, numberX, yPos);
        g.drawString(label, textX, yPos);
        // The body's first line starts just after the label text plus one space, measured in the
        // label's font.
        int wrapIndent = numberColumnWidth + metrics.stringWidth(label + " ");
        int savedIndent = numberX;
        drawWrapped(body, wrapIndent, g);
        return number + 1;
    }

    // No sectionGap is added, so subsections sit directly under the preceding text. The body's
    // first line starts at the numbering column.
    private void drawSubsection(String label, String body, Graphics2D g) {
        g.setFont(FontFactory.getFont("Dialog.plain", Font.PLAIN, headingFontSize));
        g.drawString(label + ".", numberX, yPos);
        int wrapIndent = numberColumnWidth;
        int savedIndent = textX;
        drawWrapped(body, wrapIndent, g);
    }

    @Override
    public final void paint(Graphics graphics) {
        // Fills the white background before drawing.
        super.paint(graphics);
        // Each repaint starts from the top; without this reset the text would move further down
        // with every repaint.
        yPos = 20;
        int panelHeight;
        panelWidth = this.getWidth();
        panelHeight = this.getHeight();
        // For example, a width of 1000 gives 100. Any width up to 800 gives 0, so the column then
        // fills the panel.
        leftMargin = Math.max(0, (panelWidth - 800) / 2);
        numberX = leftMargin + indent;
        // With leftMargin 100, numbers are drawn at x 120 and labels at x 150.
        textX = leftMargin + numberColumnWidth;
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setFont(FontFactory.getFont("Dialog.plain", FontFactory.headingStyle, bodyFontSize));
        FontMetrics metrics = g2.getFontMetrics();
        drawCentered("BEST LOAD SOFTWARE LICENSE AGREEMENT", metrics, g2);
        yPos += sectionGap;
        drawCentered("TERMS AND CONDITIONS", metrics, g2);
        // Leaves a blank line between the headings and the license text.
        yPos += sectionGap + lineHeight;
        String body = license.licenseText;
        // The first line of the license text is indented by 40, and its later lines by 20.
        int wrapIndent = 2 * indent;
        int savedIndent = numberX;
        drawWrapped(body, wrapIndent, g2);
        // The numbers drawn must stay in line with the section references inside the texts, such
        // as Section 4 in CONFIDENTIALITY and the list in TERM AND TERMINATION. Inserting a
        // section would shift them.
        int sec = 1;
        sec = drawNumberedSection(sec, "OWNERSHIP.", ". Licensor grants to you the non-exclusive and limited right to use one copy of the Software. The Software may only be installed on a single computer, and only may be used by one user at a time on such single computer. This Agreement applies to any Software updates or supplements that Licensor may supply, unless such update or supplement is accompanied by a new license agreement, in which case that license agreement will apply.", g2);
        sec = drawNumberedSection(sec, "LICENSE.", "The Software is licensed, not sold, to you. Licensor retains all of right, title and interest, including all copyright and intellectual property rights, in and to, the Software and all copies thereof. All rights not specifically granted in this Agreement are reserved.", g2);
        sec = drawNumberedSection(sec, "RESTRICTIONS.", "You, whether directly or indirectly, shall not do any of the following acts: (a) sublicense, sell, lease, lend, assign, rent, or otherwise transfer the Software; (b) distribute the Software in any other manner and through any medium whatsoever; (c) commercially exploit the Software; (d) disassemble, reverse engineer, decompile, modify or alter the Software; (e) translate the Software; (f) reproduce or copy the Software; (g) publicly display the Software; (h) adapt, modify, or prepare or develop derivative works based upon the Software; or (i) remove or alter any legal notices or other markings or legends, such as trademark andcopyright notices, affixed on or within the Software.", g2);
        sec = drawNumberedSection(sec, "CONFIDENTIALITY.", "The Software and any information learned or discovered by you about the performance of the Software in the course of use under this license constitutes proprietary trade secret information owned solely by Licensor (collectively, \"Confidential Information\").  You agree that you will not, without the express prior written consent of Licensor, (1) use the Confidential Information other than to use the Software as authorized by this Agreement; (2) disclose any Confidential Information to any third party; or (3) fail to use best efforts to safeguard the Confidential Information from unauthorized use, copying, ordisclosure. You acknowledge that a breach of this Section 4 may cause Licensor irreparable harm and damages that are difficult to ascertain. Therefore, the Licensor, upon a disclosure or threatened disclosure of any Confidential Information, will be entitled to injunctive relief (without the requirement of posting bond), without limiting its other remedies under this Agreement, in equity or at law.  The obligations of this Section shall survive this License Agreement without limitation in duration.", g2);
        sec = drawNumberedSection(sec, "NO WARRANTIES.", "THE SOFTWARE IS PROVIDED \u201cAS IS\u201d AND \u201cWITH ALL FAULTS\u201d. YOU ASSUME THE ENTIRE RISK OF USING THE SOFTWARE. LICENSOR DISCLAIMS ALL WARRANTIES AND REPRESENTATIONS, WHETHER EXPRESS, IMPLIED, OR OTHERWISE, INCLUDING THE WARRANTIES OF MERCHANTABILITY OR FITNESS FOR A PARTICULAR PURPOSE. THERE IS NO WARRANTY OF NON-INFRINGEMENT, TITLE, OR QUIET ENJOYMENT. LICENSOR FURTHER DOES NOT REPRESENT OR WARRANT THAT YOU WILL ALWAYS BE ABLE TO USE THE SOFTWARE, OR THAT THE SOFTWARE WILL OPERATE IN AN UNINTERRUPTED, SECURE OR ERROR-FREE MANNER. SOME JURISDICTIONS DO NOT ALLOW THE DISCLAIMER OF CERTAIN IMPLIED WARRANTIES, SO THESE LIMITATIONS MAY NOT APPLY TO YOU.", g2);
        // With an empty body only the heading is drawn and yPos stays on its baseline, so one font
        // height is added before the subsections.
        sec = drawNumberedSection(sec, "LIMITED LIABILITY.", "", g2);
        String text = "LICENSOR, INCLUDING ITS EMPLOYEES, OFFICERS, DIRECTORS, AND AGENTS, SHALL NOT BE LIABLE TO YOU OR ANY THIRD PARTY FOR ANY INDIRECT, SPECIAL, INCIDENTAL, PUNITIVE, COVER OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, DAMAGES FOR THE INABILITY TO USE THE SOFTWARE OR ACCESS DATA, LOSS OF BUSINESS, LOSS OF PROFITS, BUSINESS INTERRUPTION OR THE LIKE), ARISING OUT OF THE USE OF, OR INABILITY TO USE, THE SOFTWARE AND BASED ON ANY THEORY OF LIABILITY INCLUDING BREACH OF CONTRACT, BREACH OF WARRANTY, TORT (INCLUDING NEGLIGENCE), PRODUCT LIABILITY OR OTHERWISE, EVEN IF LICENSOR OR ITS REPRESENTATIVES HAVE BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES AND EVEN IF A REMEDY SET FORTH HEREIN IS FOUND TO HAVE FAILED OF ITS ESSENTIAL PURPOSE.  SOME JURISDICTIONS DO NOT ALLOW THE LIMITATION OF INCIDENTAL OR CONSEQUENTIAL DAMAGES, SO THE ABOVE LIMITATIONS AND EXCLUSIONS MAY NOT APPLY TO YOU.";
        yPos += bodyFontSize;
        // Subsections A to C belong to section 6. The numbering continues at 7 afterwards.
        drawSubsection("A", text, g2);
        drawSubsection("B", "LICENSOR'S TOTAL LIABILITY TO YOU FOR ACTUAL DAMAGES FOR ANY CAUSE WHATSOEVER, BASED ON ANY THEORY OF LIABILITY, INCLUDING BREACH OF CONTRACT, BREACH OF WARRANTY, TORT (INCLUDING NEGLIGENCE), PRODUCT LIABILITY OR OTHERWISE WILL BE LIMITED TO THE AMOUNT YOU ACTUALLY PAID FOR THE SOFTWARE.", g2);
        drawSubsection("C", "THE FOREGOING LIMITATIONS ON LIABILITY ARE INTENDED TO APPLY TO ALL ASPECTS OF THIS AGREEMENT.", g2);
        sec = drawNumberedSection(sec, "THIRD PARTY SOFTWARE.", "You acknowledge that your use of the Software may require certain technology available from third parties (\u201cThird Party Technology\u201d). You are responsible for determining what Third Party Technology may be used or necessary for use of the Software. You are responsible for obtaining, at your expense, all licenses necessary for use of the Third Party Technology. You hereby represent and warrant that you have obtained all necessary licenses for use of any Third Party Technology that you use with the Software.", g2);
        sec = drawNumberedSection(sec, "INDEMNITY.", "You agree to indemnify and hold harmless Licensor, including its employees, officers, directors, and agents, against any claim, judgment, damages and costs (including attorneys\u2019 fees) arising out of allegations that your acts or omissions related to your use of the Software caused any injury, damage or loss of any kind to a third party, including that your use of Third Party Technology with the Software infringed the intellectual property or contractual rights of the provider of the Third Party Technology. ", g2);
        sec = drawNumberedSection(sec, "TERM AND TERMINATION.", "This Agreement terminates one calendar year from the date of licensure. If you do not comply with the terms of this Agreement it will automatically terminate. On termination you may not further use or access the Software. Sections 2, 3, 4, 5, 6, 7, 8, 9, 10 and 11 will survive any termination of this Agreement.", g2);
        sec = drawNumberedSection(sec, "CHOICE OF LAW AND VENUE.", "This Agreement shall be governed by the internal laws of the State of Texas, without giving effect to principles of conflict of laws. You hereby consent to the exclusive jurisdiction and venue of the state courts sitting in Collin County, Texas or the U.S. District Court for the Eastern District of Texas located in Plano, Texas to resolve any disputes arising under this Agreement. In each case this Agreement shall be construed and enforced without regard to the United Nations Convention on the International Sale of Goods.", g2);
        sec = drawNumberedSection(sec, "GENERAL.", "This Agreement contains the complete Agreement between you and Licensor with respect to the subject matter hereof, and supersedes all prior or contemporaneous Agreements or understandings, whether oral or written. The failure or delay of Licensor to exercise any of its rights under this Agreement or upon any breach of this Agreement shall not be deemed a waiver of those rights or of the breach. Licensor will not be liable for failure to perform any of its respective obligations under this Agreement if such failure is caused by an event outside its reasonable control, including, but not limited to, an act of God, war, or natural disaster. If any provision of this Agreement shall be held by a court of competent jurisdiction to be contrary to law, that provision will be enforced to the maximum extent permissible, and the remaining provisions of this Agreement will remain in full force and effect.", g2);
    }
}
