/*
 * MIDlet that shows an ad banner before the game starts and again on exit, shows the
 * ShootingCanvas, and keeps two setting bytes in a record store.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Shooting extends MIDlet implements AdCallback
{
	public Display display=null;
	public Displayable vservDisplayable;
	public ShootingCanvas canvas;
	public RecordStore rs;
	public int Height;
	public int Width;
	public byte setting[]=new byte[2];
	public Shooting() {
		Width=Height=0;
	}
	public void constructorMainApp()
	{
		try
		{
			display=Display.getDisplay(this);
		}
		catch(Exception e){}
	}
	public void resumeMainApp()
	{
		Display.getDisplay(this).setCurrent(vservDisplayable);
	}
	public void startMainApp()
	{
		if(canvas==null)
			canvas=new ShootingCanvas(this);
		// display is set only by constructorMainApp, so that must run before this.
		display.setCurrent(canvas);
	}
    public void startApp() 
    {		
		// Only the first start, before any canvas exists, goes through the start ad; later starts
		// show the canvas directly.
		if(canvas==null)
		{
			Hashtable adArgs = new Hashtable();
			adArgs.put("adTitle", "");
			adArgs.put("zoneId", "YOUR_ZONE_ID");
			adArgs.put("viewMandatory", "false");
			adArgs.put("showAt","start");
			new AdBanner(this, adArgs);
		}
		else display.setCurrent(canvas);
   }

    public void pauseApp() 
    {
    }


    public void destroyApp(boolean unconditional) 
    {
	}
    public void exit()
    {
    		// destroyApp does nothing here, so exit only shows the end ad.
    		destroyApp(true);
		Hashtable adArgs = new Hashtable();
		adArgs.put("adTitle", "");
		adArgs.put("zoneId", "YOUR_ZONE_ID");
		adArgs.put("viewMandatory", "false");
		adArgs.put("showAt","end");
		new AdBanner(this, adArgs);
    }
    public void getSettings()
    {
    		try
    		{
    			rs=RecordStore.openRecordStore("SETTING",true);
    			// On a new store the defaults {1,1} are written as the first record, which gets
    			// record id 1, the id read below and written by setSettings.
    			if(rs.getNumRecords()==0)
    			{
    				byte []b={1,1};
    				rs.addRecord(b,0,setting.length);
    				setting[0]=1;
    				setting[1]=1;
    				rs.closeRecordStore();
    				return;
    			}
    			setting=rs.getRecord(1);
    			rs.closeRecordStore();
    		}
		catch(Exception e){}
    }
    public void setSettings()
    {
		try
    		{
    			rs=RecordStore.openRecordStore("SETTING",true);
    			// Any failure, such as record 1 not existing yet, is caught and ignored, leaving
    			// the stored settings unchanged.
    			rs.setRecord(1,setting,0,setting.length);
    			rs.closeRecordStore();
		}
		catch(Exception e){}
    }
}
