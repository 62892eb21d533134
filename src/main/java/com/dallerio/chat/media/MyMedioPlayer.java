/*
 * Keeps one lazily created MediaPlayer that plays voice clips and remembers the animation, text
 * view and side of the bubble now playing. startPlay and getVoiceLength both reset that shared
 * player first, so either one cuts off a clip in progress and, before taking over, stops the old
 * animation and returns the old bubble to its idle background.
 */
package com.dallerio.chat.media;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.velleVio.R;

import java.io.IOException;

public class MyMedioPlayer extends MediaPlayer {
	/**
	 * Created on the first getInstance call; startPlay and getVoiceLength act on this object
	 * rather than on this, so they expect to be reached through getInstance.
	 */
	private static MyMedioPlayer instance;

	/**
	 * Animation, view and side of the clip last started, kept so the next call can stop that
	 * animation and restore that background.
	 */
	private AnimationDrawable animation;
	private TextView textView;
	private boolean rightBubble;

	public static MyMedioPlayer getInstance() {
		if (instance == null) {
			instance = new MyMedioPlayer();
		}
		return instance;
	}

	public AnimationDrawable getAnimation() {
		return animation;
	}

	public void setAnimation(AnimationDrawable animation) {
		this.animation = animation;
	}

	//语音播放的方法，AnimationDrawable--->动画效果的集合，textView 语音的文本框
	public void startPlay(String fileName, final AnimationDrawable animation,
			TextView textView,final boolean rightBubble) {
		instance.reset(); // 重置MediaPlayer对对象
		// This comes before the fields are replaced because this.textView and this.rightBubble
		// still describe the previous bubble here. Passing the same animation again skips this
		// block and simply replays the clip from the start.
		if (getAnimation() != animation && getAnimation() != null) {
			getAnimation().stop();
			this.textView.setBackgroundResource(this.rightBubble ? R.drawable.voice_selector_right
					   									    : R.drawable.voice_selector_left);//bofang 显示播放语音的状态
		}
		this.textView = textView;
		this.rightBubble = rightBubble;
		setAnimation(animation);
		// If setting the source or preparing fails, the error is only printed, the animation is
		// not started and no completion listener is attached.
		try {
			instance.setDataSource(fileName);
			instance.setAudioStreamType(AudioManager.STREAM_MUSIC);
			instance.prepare();
			instance.start();
			getAnimation().start();
			// rightBubble picks the right-hand or left-hand bubble background to restore once the clip
			// ends.
			instance.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					 // textView and rightBubble here are the parameters captured for this clip,
					 // not the fields.
					 textView.setBackgroundResource(rightBubble ? R.drawable.voice_selector_right
							   									    : R.drawable.voice_selector_left);//bofang 显示播放语音的状态
					if (getAnimation() != null && getAnimation().isRunning()) {
						getAnimation().stop();
					}
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Uses the shared player, so asking for a length stops any clip that is playing and restores
	 * its bubble. Integer seconds: 3500 ms gives "3''".
	 */
	public String getVoiceLength(String fileName) {
		instance.reset(); // 重置MediaPlayer对对象
		if (getAnimation() != null && getAnimation().isRunning()) {
			getAnimation().stop();
			textView.setBackgroundResource(rightBubble ? R.drawable.voice_selector_right : R.drawable.voice_selector_left);
		}
		instance.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			instance.setDataSource(fileName);
			instance.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return instance.getDuration() / 1000 + "''";
	}
}
