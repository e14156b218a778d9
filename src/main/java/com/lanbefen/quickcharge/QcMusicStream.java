/*
 * m_source 0 means there is no source. init stops any playback before storing a new source, and
 * play starts a track and a spooling thread. release, reached from stop or from the end of run,
 * frees the track and the source and clears the thread. A source plays only once: release zeroes
 * it, after which play returns at once, so init must be called again.
 */
package com.lanbefen.quickcharge;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Streams the decoded samples of one native data source into an AudioTrack on the music stream.
 * A thread spools the samples until the source ends or playback is stopped, then releases the
 * source; a song that runs to its end is reported with qcSongEnded.
 */
public class QcMusicStream implements Runnable
{
	private static final int SAMPLE_RATE = 44100;
	private static final int BUFFER_SAMPLES = 4096;
	// Each buffer lowers the volume by this much while fading out, about half a second in all.
	private static final float FADE_STEP = 0.1f;

	private QcEventDispatch m_eventDispatch;
	private volatile int m_source = 0;
	private AudioTrack m_track = null;
	private Thread m_thread = null;
	private volatile boolean m_stopped = false;
	private volatile boolean m_fading = false;

	public QcMusicStream(QcEventDispatch eventDispatch)
	{
		m_eventDispatch = eventDispatch;
	}

	public void init(int source)
	{
		stop();
		m_source = source;
	}

	public synchronized void play()
	{
		if ((m_source == 0) || (m_thread != null))
		{
			return;
		}
		// The buffer holds at least 4096 samples (8192 bytes, since each 16-bit sample takes two
		// bytes), or the device minimum if that is larger.
		int bufferBytes = Math.max(BUFFER_SAMPLES * 2, AudioTrack.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT));
		m_track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferBytes, AudioTrack.MODE_STREAM);
		m_track.play();
		m_stopped = false;
		m_fading = false;
		m_thread = new Thread(this, "QcMusicStream");
		m_thread.start();
	}

	public boolean isDone()
	{
		return m_source == 0;
	}

	public synchronized void fadeOut()
	{
		if (m_thread == null)
		{
			stop();
		}
		else
		{
			m_fading = true;
		}
	}

	public void stop()
	{
		Thread thread;
		synchronized (this)
		{
			m_stopped = true;
			thread = m_thread;
		}
		// The join runs outside the lock because the thread's own release needs that lock. A call
		// made on the music thread skips the join, which would never return.
		if ((thread != null) && (thread != Thread.currentThread()))
		{
			try
			{
				thread.join();
			}
			catch (InterruptedException e)
			{
				Log.w("QcMusicStream", "Interrupted while stopping");
			}
		}
		release();
	}

	public void run()
	{
		short[] samples = new short[BUFFER_SAMPLES];
		float volume = 1.0f;
		boolean ended = false;
		// While fading, each buffer takes 0.1 from the volume, so the loop ends after about ten
		// buffers. A count of zero or less from spoolData marks the end of the source.
		while ((m_stopped == false) && (volume > 0.0f))
		{
			int count = m_eventDispatch.spoolData(m_source, samples, samples.length);
			if (count <= 0)
			{
				ended = true;
				break;
			}
			m_track.write(samples, 0, count);
			if (m_fading)
			{
				volume -= FADE_STEP;
				m_track.setVolume(Math.max(volume, 0.0f));
			}
		}
		// The release comes before qcSongEnded, so isDone is already true when the end is
		// reported.
		release();
		if (ended)
		{
			QcEventDispatch.qcSongEnded();
		}
	}

	private synchronized void release()
	{
		if (m_track != null)
		{
			m_track.stop();
			m_track.release();
			m_track = null;
		}
		if (m_source != 0)
		{
			m_eventDispatch.releaseData(m_source);
			m_source = 0;
		}
		m_thread = null;
	}
}
