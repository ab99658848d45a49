/*
 * Builds the font list from an XML raw resource, reading each font element's attributes into a
 * FontItem in document order. The resource stream is closed even when parsing throws. Font files
 * live in a fonts folder under the app's private files directory. isFontAvailable checks them
 * there through getFontDirectory, which creates the folder when needed.
 */
package unnamed;

import android.content.Context;

import com.dradalia.camerafi2.R;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The fonts offered for custom text, from the font list that ships with the app (res/raw/font_list):
 * built-in ones, and ones downloaded into the font folder (FontItem.isDownloaded() tells which).
 */
public class FontListParser {

    public static List<FontItem> parseFontList(Context context)
            throws ParserConfigurationException, IOException, SAXException {
        List<FontItem> fonts = new ArrayList<FontItem>();
        InputStream in = context.getResources().openRawResource(R.raw.font_list);
        try {
            // Matches font elements at any depth. A missing attribute reads as an empty string, so
            // download parses as false and the other fields become empty rather than null.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("font");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                FontItem font = new FontItem(node.getAttribute("name"));
                font.setDownloaded(Boolean.parseBoolean(node.getAttribute("download")));
                font.setDownloadUrl(node.getAttribute("url"));
                font.setStyleName(node.getAttribute("style"));
                font.setPreviewImageName(node.getAttribute("preview"));
                font.setFontFileName(node.getAttribute("file"));
                font.setChecksum(node.getAttribute("md5"));
                font.setSampleText(node.getAttribute("sample"));
                font.setCategory(node.getAttribute("category"));
                font.setDisplayLabel(node.getAttribute("label"));
                fonts.add(font);
            }
        } finally {
            in.close();
        }
        return fonts;
    }

    /** The folder that downloaded fonts are kept in */
    public static String getFontDirectory(Context context) {
        // mkdirs runs on every call so the folder exists before callers build paths in it. Its
        // result is ignored, so an existing folder is fine.
        File folder = new File(context.getFilesDir(), "fonts");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** The font's file is in the font folder */
    public static boolean isFontAvailable(Context context, List<FontItem> fonts, int position) {
        String fileName = fonts.get(position).getFontFileName();
        File file = new File(getFontDirectory(context), fileName);
        // A font counts as present only when it names a file and that file exists with some
        // content. position must be a valid index into fonts.
        return !fileName.equals("") && file.isFile() && file.length() > 0;
    }
}
