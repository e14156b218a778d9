/*
 * Serves native code with Java-side services: asset reading and listing, writable folders, network
 * status, renderer strings relayed from QcEventDispatch, sound effects through a shared SoundPool,
 * and streamed music. Music uses two QcMusicStream objects that swap roles, so a playing track can
 * fade out while a new one starts. readAsset keeps one asset stream open across calls, and a file
 * is read in chunks by calling it repeatedly with the same name. getPool must run before refSound,
 * unrefSound or playSound, because only getPool creates the pool.
 */
package com.lanbefen.quickcharge;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class QcJNICallbacks {
	
    /**
     * Static, so one pool is shared by every instance.
     */
    private static SoundPool m_soundPool = null;
    /**
     * The current track; m_oldStream holds the previous track while it fades out.
     */
    private QcMusicStream m_musicStream;
    private QcMusicStream m_oldStream;
    private Context m_context;
    private static FdAsyncPlayer m_player = null;
    /**
     * Name of the asset behind m_lastInputStream; it is reset to "" once that stream ends.
     */
    private String m_lastFile = "";
    private InputStream m_lastInputStream = null;
    private QcEventDispatch m_eventDispatch;
    
    public QcJNICallbacks(Context context, QcEventDispatch eventDispatch)
    {
        m_context = context;
        m_musicStream = new QcMusicStream(eventDispatch);
        m_oldStream =  new QcMusicStream(eventDispatch);
        m_eventDispatch = eventDispatch;
    }
    
    
    public String getRendererInfo()
    {
    	return m_eventDispatch.getRendererInfo();
    }
    
    public String getRendererExtensions()
    {
    	return m_eventDispatch.getRendererExtensions();
    }
    
    public String getRendererVersion()
    {
    	return m_eventDispatch.getRendererVersion();
    }
    
    public void initDone()
    {
    	Log.w("QcJNICallbacks", "JNI init done.");
    	
    }
    
    public int getAndroidVersion() 
    {
    	return Build.VERSION.SDK_INT;
    }

	public int getNetworkStatus()
	{
		// Return codes: 0 means no usable connection or a failed query, 1 means mobile or any
		// other connected type, and 2 means Wi-Fi.
		int ret = 0;
		try {
			ConnectivityManager connMan = (ConnectivityManager) m_context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo activeNetwork = connMan.getActiveNetworkInfo();
			if ( activeNetwork == null ) {
				ret = 0;
			} else if ( activeNetwork.isAvailable() == false ) {
				ret = 0;
			} else if ( activeNetwork.isConnected() == false ) {
				ret = 0;
			} else if ( activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ) {
				ret = 1;
			} else if ( activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ) {
				ret = 2;
			} else {
				// Unknown connection types are reported as mobile (1).
				Log.w( "QcJNICallbacks", "Unknown connection type: " + activeNetwork.getType() );
				ret = 1;
			}
		} catch ( Exception e ) {
			Log.v( "QcJNICallbacks", "Network query resulted in an exception" );
			ret = 0;
		}
		
		return ret;
	}

    public int readAsset(String fileName, byte[] buffer)
    {
       
		int retVal = 0;
    	InputStream in;
    	// A name other than m_lastFile opens a new stream and closes the previous one. If the open
    	// throws, 0 is returned and the previous stream is left as it was.
    	if (fileName != m_lastFile)
    	{
	    	try 
	        {    		
	    		in = m_context.getAssets().open(fileName);
	    		if (m_lastInputStream != null)
	    		{
	    			m_lastInputStream.close();
	    		}
	    		m_lastInputStream = in;
	    		m_lastFile = fileName;
	    		
	        } 
	        catch (Exception fnf) 
	        {
	        	Log.e("QcJNICallbacks", "openAsset: Failed to open file for reading: " + fileName + ". Error: " + fnf.getClass() + "::" + fnf.getMessage());
	        	fnf.printStackTrace();
				return retVal;
	        }
    	}    	
    	try
    	{
    		// Returns the byte count, -1 at end of stream, or 0 if the read throws. A finished
    		// stream is closed, so reading the name again opens it anew.
    		retVal= m_lastInputStream.read(buffer);        			
    		if (retVal < 0)
    		{
    			m_lastInputStream.close();
    			m_lastInputStream = null;
    			m_lastFile = "";
    		}
    	}
    	catch (Exception e)
    	{
        	Log.e("QcJNICallbacks", "openAsset: Failed to read: " + fileName + ". Error: " + e.getClass() + "::" + e.getMessage());
        	e.printStackTrace();
    	}
    
    	    	
		return retVal;
    	
    	
    }
    
    public String[] getAssetsInFolder(String fileName)
    {
    	String[] assetList;
    	
    	// fileName must be non-empty. A trailing slash is dropped, so "sfx/" and "sfx" list the
    	// same folder.
    	if(fileName.charAt(fileName.length()-1) == '/')
    	{
    		fileName = fileName.substring(0, fileName.length()-1);
    	}
    	
    	try
    	{

    		assetList = m_context.getAssets().list(fileName + "/");
    		
    		Log.i("QcJNICallbacks", "getAssets Found " + assetList.length + " files");    		
    	}
    	catch(IOException e)
    	{
    		Log.e("QcJNICallbacks", "Failed to read folder " + fileName);
    	}
    	
    	try
    	{

    		assetList = m_context.getAssets().list(fileName + "/*");
    		
    		Log.i("QcJNICallbacks", "getAssets Found " + assetList.length + " files");    		
    	}
    	catch(IOException e)
    	{
    		Log.e("QcJNICallbacks", "Failed to read folder " + fileName);
    	}
    	
    	try
    	{

    		// This listing is the one returned; if it throws IOException, an empty array is
    		// returned instead.
    		assetList = m_context.getAssets().list(fileName);
    		
    		Log.i("QcJNICallbacks", "getAssets Found " + assetList.length + " files");    		
    	}
    	catch(IOException e)
    	{
    		Log.e("QcJNICallbacks", "Failed to read folder " + fileName);
    		assetList = new String[0];
    	}
    
    	return assetList;
    	
    }
    
    public String getWritableFolder(String folder)
    {
    	int slashLoc = folder.indexOf('/');
    	String root = "";
    	String folders = "";
    	File file;
    	String ret;
    	
    	// Strips every leading slash, so "//saves/a" becomes "saves/a".
    	while(slashLoc == 0)
    	{
    		folder = folder.substring(1);
        	slashLoc = folder.indexOf('/');
    	}
    	
    	// For "saves/slot1", slashLoc is 5, root is "saves" and folders is "/slot1", so the result
    	// is the getDir path for "saves" followed by "/slot1". A name with no slash becomes root
    	// whole, and folders stays "".
    	if(slashLoc > 0)
    	{
    		folders = folder.substring(slashLoc);
        	root = folder.substring(0, slashLoc);
    	}
    	else
    	{
    		root = folder;
    	}
    	
    	
    	// getDir creates the directory if needed.
    	file = m_context.getDir(root, Context.MODE_PRIVATE);
    	ret = "";
    	
    	
    	if(file != null)
    	{
    		ret = file.getAbsolutePath() + folders;
    
    		if(file != null && folders.length() != 0)
    		{
    			//create new folder
    			file = new File(file.getAbsolutePath() + folders);
    			// mkdirs creates every missing level of the nested path below the getDir folder.
    			file.mkdirs();
    		}
	    	
    	}
    			
    	return ret;
    }
    
    /**
     * Opens an asset as a file descriptor.
     * @param fileName
     * @return the asset's file descriptor, or null if it could not be opened
     */
    public AssetFileDescriptor openAsset(String fileName)
    {
       
		AssetFileDescriptor afd = null;
		try 
        {
			afd = m_context.getAssets().openFd(fileName);        			
        } 
        catch (Exception fnf) 
        {
        	Log.e("QcJNICallbacks", "openAsset: Failed to open file for reading: " + fileName + ". Error: " + fnf.getClass() + "::" + fnf.getMessage());
			return afd;
        }
    	return afd;
    	
    	
    }
    
    public int refMusic(String assetName)
    {
    	int retVal = 0;
        AssetFileDescriptor afd;
        try 
        {
        	afd = m_context.getAssets().openFd(assetName);
        	   
            
            // Find if we have a playing stream and stop it
            if (m_musicStream.isDone() == false) 
            {
            	QcMusicStream tempStream = m_oldStream;
            	m_oldStream = m_musicStream;
            	m_musicStream = tempStream;
            	m_oldStream.fadeOut();
            }
            
        	retVal = m_eventDispatch.openDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
        			afd.getLength());
        	// The stream is bound to the native decoder handle; if any step above throws, 0 is
        	// returned.
        	m_musicStream.init(retVal);
        	// The descriptor is closed only after the native side has opened its range.
        	afd.close();
        	
        	            
        }
        catch(Exception e)
        {
        	Log.e("QcJNICallbacks", "refMusic: Failed to set up file for streaming" + assetName + ". Error: " + e.getClass() + "::" + e.getMessage());
            retVal = 0;
        }
    	return retVal;
    }
    
    public void playSong(int id)
    {
    	// Plays whichever stream the latest refMusic initialised; id is not used.
    	m_musicStream.play();
    }
    
    
    public SoundPool getPool()
    {
    	if (m_soundPool == null)
    	{
    		// Allows up to 12 sounds at once on the music audio stream, with a quality argument of
    		// 0.
    		m_soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
    		
    	}
    	
    	return m_soundPool;
    }
    
    public FdAsyncPlayer getPlayer()
    {
    	if (m_player == null)
    	{
    		// The cast requires m_context to implement QcHandler. The player is static and keeps
    		// the context of whichever instance created it first.
    		m_player = new FdAsyncPlayer(m_context, (QcHandler)m_context, "FdAsyncPlayer");
    	}
    	return m_player;
    }
    
    public int refSound(String assetName)
    {
       
		int retVal = 0;
		
		// If we're trying to load from /, then we're not talking about an asset
		if (assetName.charAt(0) != '/')
		{
			try
			{			
				AssetManager am = m_context.getAssets();
				AssetFileDescriptor aft;
				aft = am.openFd(assetName); 
				// retVal becomes the SoundPool sample id; it stays 0 if opening or loading throws.
				retVal = m_soundPool.load(aft.getFileDescriptor(),aft.getStartOffset(), aft.getLength(),1);
				aft.close();
			}
			catch (Exception e)
			{
				Log.e("QcJNICallbacks", "refSound: Failed to load file " + assetName + ". Error: " + e.getClass() + "::" + e.getMessage());
				
			}       	
		}
		else
		{
			retVal = m_soundPool.load(assetName, 0);			
		}
    	
    	return retVal;
    	
    	
    }
    
    public void unrefSound(int id)
    {
    	
    	
    	try 
    	{
			m_soundPool.unload(id);   		
    	}
    	catch (Exception e)
    	{
			Log.e("QcJNICallbacks", "unrefSound: Failed to unload file " + id + ". Error: " + e.getMessage());
    	}
    }
    
    public int playSound(int id, float leftVolume, float rightVolume, int priority, int loop, float rate)
    {
    	int retVal = 0;
    	try
    	{
    		// Returns the SoundPool stream id, or 0 when play returns 0 or throws.
    		retVal = m_soundPool.play(id, leftVolume, rightVolume, priority, loop, rate);    		
    	}
    	catch (Exception e)
    	{
    		Log.e("QcJNICallbacks.playSound", "Failed to play sound " + id + " " + e.getMessage());
    	}
    	return retVal;
    }
    
    public void pause()
    {
    	// pause stops only a current track that is still playing, while abort stops both streams
    	// unconditionally.
    	if(m_musicStream.isDone() == false)
    	{
    		m_musicStream.stop();
    	}
    }
    
    public void abort()
    {
    	m_musicStream.stop();
        if (m_oldStream != null)
        {
        	m_oldStream.stop();
        }
    }
    
}
