/*
 * Loads a properties stream and returns one key's value, closing the stream in every case.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesReader {

    public static String readProperty(InputStream inputStream, String key) {
        // The result stays an empty string if loading throws IOException; a key missing from a
        // loaded stream gives null, because Properties.getProperty returns null.
        String value = "";
        Properties prop = new Properties();
        try {
            prop.load(inputStream);
            value = prop.getProperty(key);
            Logger.info("DataPeroperty", "key=" + key + " value=" + prop.getProperty(key));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed even on success, so callers must not use it afterwards.
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

}
