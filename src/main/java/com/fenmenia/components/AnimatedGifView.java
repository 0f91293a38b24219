/*
 * Plays an animated image decoded from a raw resource as an android.graphics.Movie on a white
 * background. load() must run first: it decodes the movie and records the resource id, which
 * start() checks before enabling playback. While started, each onDraw picks the frame from elapsed
 * uptime and invalidates again, so drawing repeats until stop() clears the flag.
 */
package com.fenmenia.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class AnimatedGifView extends View {

	private InputStream is = null;
	private Movie movie;
	private Context context;
	private long moviestart;
	private boolean started;
	/**
	 * Resource id from the last load(); it is -1 until then, which makes start() do nothing.
	 */
	private int drawable;

	public AnimatedGifView(Context _context) {
		super(_context);
		init(_context);
	}

	public AnimatedGifView(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		init(_context);
	}

	public AnimatedGifView(Context _context, AttributeSet attrs, int defStyleAttr) {
		super(_context, attrs, defStyleAttr);
		init(_context);

	}

	public void start() {
		if (drawable != -1) {
			started = true;
			invalidate();
		}
	}

	public void stop() {
		started = false;
	}

	private void init(Context _context) {
		context = _context;
		started = false;
		drawable = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		super.onDraw(canvas);
		// Nothing to play until load() has decoded a movie.
		if (movie == null) return;
		long now = SystemClock.uptimeMillis();

		// The clock starts at the first frame drawn with a movie and is never reset, so stop()
		// then start() resumes at the time-based position rather than at the beginning.
		if (moviestart == 0) {
			moviestart = now;
		}

		// Elapsed time wraps into the movie length; 2500 ms elapsed with a 1000 ms movie shows the
		// frame at 500 ms. A single frame has length 0 and stays at 0.
		int relTime = (int) ((now - moviestart) % Math.max(movie.duration(), 1));
		movie.setTime(relTime);
        movie.draw(canvas, this.getWidth()/2-20, this.getHeight()/2-40);
        if (started) {
        	this.invalidate();
        }
	}

	public void load(int drawable) {
		this.drawable = drawable;
		is = context.getResources().openRawResource(drawable);
	    movie = Movie.decodeStream(is);
	    try { is.close(); } catch (IOException e) { }
	}
	
	public boolean isStarted() {
		return started;
	}
}
