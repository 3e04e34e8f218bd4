/*
 * Holds one IJsonAdapter in a public field that callers may read or replace.
 */
package unnamed;

import com.telvefen.ddmusic.json.IJsonAdapter;

public class JsonAdapterHolder
{
    public IJsonAdapter jsonAdapter;

    public JsonAdapterHolder(IJsonAdapter jsonAdapter)
    {
        this.jsonAdapter = jsonAdapter;
    }
}
