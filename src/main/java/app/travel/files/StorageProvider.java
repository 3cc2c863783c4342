package app.travel.files;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Source of an import package. Every open() returns a fresh stream from the start of the file,
 * because the package is read several times during one import.
 */
public class StorageProvider {
    public final ContentResolver resolver;
    public final Uri uri;

    /**
     * Opens the source once to make sure it can be read.
     */
    public StorageProvider(ContentResolver resolver, Uri uri) throws IOException {
        this.resolver = resolver;
        this.uri = uri;
        open().close();
    }

    public InputStream open() throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Can't open " + uri);
        }
        return in;
    }
}
