/*
 * Checks that SolteTroProvider's static saveExcInfo adds rows to the ExcInfo table and that
 * clearExcInfo removes them all, counting the rows through a ContentResolver query on the
 * provider's URI.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import InternetRadio.all.exception.SolteTroProvider;

@RunWith(RadioTestRunner.class)
public class SolteTroProviderTest {
    private static final Uri EXC = Uri.parse("content://InternetRadio.all.exception.SolteTroProvider/ExcInfo");

    private int rows() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(EXC, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void savesAndClearsExceptionRows() {
        // Registers the provider under its authority first; clearing before saving keeps rows left
        // by earlier tests out of the count.
        Robolectric.setupContentProvider(SolteTroProvider.class, "InternetRadio.all.exception.SolteTroProvider");
        SolteTroProvider.clearExcInfo();
        SolteTroProvider.saveExcInfo("NullPointerException", "at Foo.bar");
        SolteTroProvider.saveExcInfo("IOException", "at Baz.qux");
        assertEquals(2, rows());
        SolteTroProvider.clearExcInfo();
        assertEquals(0, rows());
    }
}
