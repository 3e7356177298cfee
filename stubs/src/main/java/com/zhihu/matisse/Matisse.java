// Stand-in for Matisse's entry point: starts a selection from an Activity and turns the picker's result into file paths.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static WeakReference<Context> lastContext = new WeakReference<>(null);
    private final Activity activity;

    private Matisse(Activity activity) { this.activity = activity; }

    public static Matisse from(Activity activity) {
        lastContext = new WeakReference<>(activity);
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) { return new SelectionCreator(activity, mimeTypes); }

    /**
     * Unlike Matisse, which reads the path list its own picker activity puts in the result, this
     * stub takes URIs from the clip data or data of the platform picker's result, copies content
     * URIs into cache files and returns those paths; null data gives an empty list.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        if (data == null) return paths;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) {
            if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
        // Content URIs are skipped once the Activity last passed to from() has been collected.
        Context context = lastContext.get();
        for (Uri uri : uris) {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                if (context == null) continue;
                try {
                    paths.add(copyToCache(context, uri));
                } catch (IOException ignored) {
                }
            } else if (uri.getPath() != null) {
                paths.add(uri.getPath());
            }
        }
        return paths;
    }

    private static String copyToCache(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String ext = null;
        try {
            String type = resolver.getType(uri);
            if (type != null) ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        } catch (RuntimeException ignored) {
        }
        String last = uri.getLastPathSegment();
        if (ext == null && last != null && last.lastIndexOf('.') > 0) ext = last.substring(last.lastIndexOf('.') + 1);
        File out = File.createTempFile("picked_", ext == null ? ".jpg" : "." + ext, context.getCacheDir());
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) throw new IOException("no stream for " + uri);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (IOException e) {
            out.delete();
            throw e;
        }
        return out.getAbsolutePath();
    }
}
