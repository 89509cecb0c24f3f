package com.velvivel.liteformvmaster.adapter2;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the named files of the "texture" asset folder into the app's files folder under
 * "texture/", skipping those already there.
 */
public class TextureCopier {
    public TextureCopier(Context context, String[] names) throws IOException {
        File dir = new File(context.getFilesDir(), "texture");
        dir.mkdirs();
        for (String name : names) {
            File out = new File(dir, name);
            // An existing file is never overwritten, even if the asset has changed.
            if (out.exists()) continue;
            // The output file is opened only after the asset opens, so a missing asset creates no
            // empty file. Its IOException ends the whole constructor.
            try (InputStream in = context.getAssets().open("texture/" + name);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
            }
        }
    }
}
