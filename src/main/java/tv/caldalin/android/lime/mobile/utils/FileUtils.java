package tv.caldalin.android.lime.mobile.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import tv.caldalin.android.lime.mobile.app.BaseApp;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes the text to ping.txt in the program's external files folder, replacing what was
     * there.
     */
    public static void writeStrToFile(String text) throws IOException {
        File file = new File(BaseApp.getInstance().getExternalFilesDir(null), "ping.txt");
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(text);
        }
    }
}
