import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;

/**
 * The Sound Player class which loads and plays the sounds
 */

public class SoundPlayer {

	public static Sound sound;

	/**
	 * creates an object and initiates the sound variables
	 */
	public SoundPlayer(MIDlet midlet) {
		// Load errors are only printed; the constructor does not rethrow them.
		try {
			sound   = loadSound(midlet, "/dhoomloop.ott", new byte[1000]);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loads a sound on request
	 */
	public static Sound loadSound(MIDlet midlet, String filename, byte[] buffer)
			throws Exception {

		DataInputStream dis = new DataInputStream(midlet.getClass()
				.getResourceAsStream(filename));

		// reads the sound from its resource, buffer.length bytes at a time, to its end
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		while ((n = dis.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		byte[] data = out.toByteArray();

		// Creates a new sound
		Sound sound = new Sound(data, Sound.FORMAT_TONE);

		// closes the resource stream
		dis.close();

		// loaded sound is returned
		return sound;
	}

	/**
	 * stops the background sound
	 */
	public void stop() {
		// sound stays null when the tune could not be loaded
		if (sound != null) {
			sound.stop();
		}
	}

	

	/**
	 * plays the background tune
	 */
	public void play() {

		playSound(sound);

	}

	/**
	 * plays the sound unless it is already playing
	 */
	public void playSound(Sound sound) {

		// Repeated calls while the tune is sounding do not restart it.
		if (sound != null && sound.getState() != Sound.SOUND_PLAYING) {

			// A loop count of 1 plays the tune once.
			sound.play(1);
		}

	}
}
