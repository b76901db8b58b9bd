// Small replacement for androidx.core's ConfigurationCompat (not served by Maven Central): the
// locales of a configuration, as the platform keeps them.
package androidx.core.os;

import android.content.res.Configuration;
import android.os.LocaleList;

public final class ConfigurationCompat {
    public static LocaleList getLocales(Configuration configuration) {
        return configuration.getLocales();
    }
}
