import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's banner: no ad service is rebuilt here. It shows no ad and hands
 * control straight back to the MIDlet by the "showAt" value.
 */
public class AdBanner {
    public AdBanner(MIDlet midlet, Hashtable args) {
        Object showAt = args.get("showAt");
        if ("start".equals(showAt)) {
            ((AdCallback) midlet).constructorMainApp();
            ((AdCallback) midlet).startMainApp();
        } else if ("mid".equals(showAt)) {
            ((AdCallback) midlet).resumeMainApp();
        } else if ("end".equals(showAt)) {
            midlet.notifyDestroyed();
        }
    }
}
