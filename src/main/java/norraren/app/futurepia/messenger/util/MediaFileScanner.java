/*
 * Has the media scanner index one file: the constructor connects, the connected callback starts
 * the scan, and completion disconnects.
 */
package norraren.app.futurepia.messenger.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient
{    	
	private MediaScannerConnection  connection;
	private File file;

	
	public MediaFileScanner(Context context, File file) 
	{
		this.file       = file;
		connection      = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() 
	{
		// A null MIME type lets the scanner infer it from the file extension.
		connection.scanFile( file.getAbsolutePath(), null );
	}

	@Override
	public void onScanCompleted(String path, Uri uri) 
	{
		connection.disconnect();
	}
}
