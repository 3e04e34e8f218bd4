/*
 * Key names for stored preferences, held as mutable statics.
 */
package unnamed;

public class PrefKeys {

  public static String phoneSimiKey="phonesimi";
  public static String channelIdKey="channel_id";
}
