package unnamed;

/**
 * Held by the login screen (Login.inputChecker); its checks are written inline there.
 */
public class InputChecker
{
}
