/**
 * Stand-in for the ad SDK's callback: no ad service is rebuilt here. The MIDlet implements it,
 * and AdBanner hands control back through it.
 */
public interface AdCallback {
    void constructorMainApp();

    void startMainApp();

    void resumeMainApp();
}
