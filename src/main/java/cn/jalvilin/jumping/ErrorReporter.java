/*
 * Init must run before any crash: it remembers the current default handler and puts this object in
 * its place. On an uncaught exception the stack trace is rendered to text and cut into a short
 * trace and a cause excerpt. These are joined with device and memory details under fixed keys, and
 * the whole SaveData map is written to its file before the exception is passed on.
 */
package cn.jalvilin.jumping;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.jalvilin.jumping.platform.SaveData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Stores an uncaught exception in the CRASH group of SaveData, which the next start reports, and
 * then hands it to the handler that was the default before.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler
{
	private Thread.UncaughtExceptionHandler m_previousHandler;
	private Context m_context;

	public void Init(Context context)
	{
		m_context = context;
		m_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e)
	{
		try
		{
			Writer result = new StringWriter();
			e.printStackTrace(new PrintWriter(result));
			String report = result.toString();
			// A trace with no "Caused by" section keeps the cause as "empty". Otherwise the
			// excerpt starts at that marker and runs for at most 250 characters, so a marker at
			// 900 in a 1000-character report gives characters 900 to 999.
			int causedBy_loc = report.indexOf("Caused by");
			String cause = "empty";
			if (causedBy_loc >= 0)
			{
				cause = report.substring(causedBy_loc, Math.min(causedBy_loc + 250, report.length()));
			}
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			((ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);

			SaveData.write(report.substring(0, Math.min(250, report.length())), "trace", "CRASH");
			SaveData.write(cause, "cause", "CRASH");
			SaveData.write(Build.MODEL, "model", "CRASH");
			SaveData.write(Build.VERSION.RELEASE, "os", "CRASH");
			SaveData.write(String.valueOf(memoryInfo.availMem), "freeMem", "CRASH");
			SaveData.write(String.valueOf(memoryInfo.totalMem), "TotalMem", "CRASH");
			SaveData.write(Build.BRAND + "/" + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE, "myFingerprint", "CRASH");
			SaveData.write(report, "Report", "CRASH");
			SaveData.save();
		}
		catch (Exception e2)
		{
			Log.e("ErrorReporter", "Failed to store the crash report");
		}
		// Forwarding happens even when storing failed, because the catch only logs; it is skipped
		// when no handler was set before Init.
		if (m_previousHandler != null)
		{
			m_previousHandler.uncaughtException(thread, e);
		}
	}
}
