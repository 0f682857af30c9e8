import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Keeps one Player per slot. Requests go through a background thread so queue() returns without
 * waiting for realize and prefetch.
 */
class SoundPlayer {
	public static String midiMime = "audio/midi"; // Mime name for midi
	public static String wavMime = "audio/x-wav"; // Mime name for wav
	public Player players[]; // Array of players
	public byte volume = 100; // sound level
	public PlaybackThread playbackThread; // Thread to play one sound at a time.
											// To avoid sound stacking up.

	public SoundPlayer(int count) {
		players = new Player[count];
		for (int i = 0; i < count; i++) {
			players[i] = null;
		}
		// The priority is set after start; the thread polls with yield between requests.
		playbackThread = new PlaybackThread();
		playbackThread.start();
		playbackThread.setPriority(Thread.MIN_PRIORITY);
	}

	private class PlaybackThread extends Thread {

		public boolean ready = false; // flag to signify new inputs are available
										// for playing sound
		public boolean running = true; // End thread flag
		public byte soundId = 0;
		public String resource = "";
		public int loopCount = 0;
		public String mime = SoundPlayer.midiMime;
		public boolean force = true;
		public boolean loading = false;

		// The function that runs when the thread is started
		public void run() {
			while (running) {
				// Wait for the next play command, passing control to other
				// threads meanwhile
				while (!ready) {
					yield();
				}
				// ready is cleared before the request runs, so a queue() arriving during playback
				// is kept for the next loop. Two queues before pickup keep only the last one.
				ready = false;
				boolean result = true;
				if (loading) {
					result = load(soundId, resource, mime, force);
				}
				if (result) {
					play(soundId, loopCount, force);
				}
			}
		}
	}

	// Change the sound level for a specific player
	public void setVolume(int soundId, int volume) {
		// The byte holds 0 to 100; values above 127 would wrap negative.
		this.volume = (byte) volume;
		if (players[soundId] != null) {
			// Unrealized and closed players offer no controls, so for them the level is only
			// stored.
			if (players[soundId].getState() != Player.UNREALIZED
					&& players[soundId].getState() != Player.CLOSED) {
				VolumeControl vc = (VolumeControl) players[soundId]
						.getControl("VolumeControl");
				if (vc != null) {
					vc.setLevel(this.volume);
				}
			}
		}
	}

	public void setAllVolume(int volume) {
		this.volume = (byte) volume;
		for (int i = 0; i < players.length; i++) {
			setVolume(i, this.volume);
		}

	}

	// Queue up a sound to play
	public void queue(int soundId, int loopCount, boolean force) {
		// ready is set last, after the fields it announces.
		playbackThread.soundId = (byte) soundId;
		playbackThread.loopCount = loopCount;
		playbackThread.force = force;
		playbackThread.loading = false;
		playbackThread.ready = true;
	}

	// Play a sound
	// soundId - The id of the player to use
	// loopCount - The number of times to loop a sound, -1 loops forever
	// force - use false to only play the sound if no other sound is playing,
	// true to play it regardless

	public void play(int soundId, int loopCount, boolean force) {
		// Set the return value to 1 until something tells it not to
		byte returnValue = 1;
		// Unless forced, check that there is a player and nothing else plays
		if (returnValue == 1 && !force) {
			if (players != null) { // Can't access a null array
				if (players[soundId] != null) { // Can't play null player
					if (!force) {
						for (int i = 0; i < players.length; i++) {
							// Another player is playing, so don't play
							if (players[i] != null) {
								if (players[i].getState() == Player.STARTED) {
									returnValue = 0;
									break;
								}
							}

						}
					}

					else {
						stopAll();
					}

				}
				// If nobody here, quit
				else {
					returnValue = 0;
				}
			}
			// If nobody here, quit
			else {
				returnValue = 0;
			}
		}

		// Play the sound if allowed
		if (returnValue == 1) {
			try {
				// On a fresh player this call only stores the level; the call after start applies
				// it.
				setVolume(soundId, volume);
				players[soundId].setLoopCount(loopCount);
				players[soundId].realize();
				players[soundId].prefetch();
				players[soundId].start();
				setVolume(soundId, volume);
				players[soundId].setLoopCount(loopCount);
			} catch (Exception e) {
				// If we couldn't play it, nothing is playing
				returnValue = 0;
			}
		}
	}

	// Loads a sound in a given slot
	public boolean load(int soundId, String resource, String mime, boolean force) {
		// Check that we're allowed to add this sound to the map
		boolean result = true;
		if (result) {
			if (players != null) {
				if (players[soundId] == null) {
					// Everything is fine here
				}
				// Free the slot if forced or if its sound is not playing
				else if (force || (!force && players[soundId].getState() != Player.STARTED)) {
					releasePlayer(soundId);
				}
				// The slot is busy playing, so skip loading
				else {
					result = false;
				}
			}
			// If something else went wrong, quit
			else {
				result = false;
			}
		}

		// Load the sound
		if (result) {
			try {
				// A missing resource gives a null stream, so createPlayer throws and load returns
				// false.
				players[soundId] = Manager.createPlayer(getClass().getResourceAsStream(resource), mime);
			} catch (Exception e) {
				result = false;
			}
			if (players[soundId] == null) {
				result = false;
			}
		}

		return result;
	}

	// Stops a sound
	public void stopPlayer(int soundId) {
		if (players[soundId] != null) {
			try {
				if (players[soundId].getState() == Player.STARTED) {
					players[soundId].stop();
				}
			} catch (Exception e) {

			}
		}
	}

	// Stops all sounds
	public void stopAll() {
		if (players != null) {
			for (byte i = 0; i < players.length; i++) {
				stopPlayer(i);
			}
		}
	}

	// Releases a sound
	public void releasePlayer(int soundId) {
		// If soundId has a sound, free it
		if (players[soundId] != null) {
			try {
				// May be playing so turn it off
				if (players[soundId].getState() == Player.STARTED) {
					players[soundId].stop();
				}
				// May be prefetched, so dump prefetch data
				if (players[soundId].getState() == Player.PREFETCHED) {
					players[soundId].deallocate();
				}
				// Close whatever is left
				if (players[soundId].getState() == Player.REALIZED || players[soundId].getState() == Player.UNREALIZED) {
					players[soundId].close();
				}
			} catch (Exception e) {
			}
			// Remove the sound player for real now
			players[soundId] = null;
			// Requests a collection so the dropped player's memory can be reclaimed.
			Runtime.getRuntime().gc();
		}

	}

	// Releases all sounds
	public void releaseAll() {
		if (players != null) {
			for (byte i = 0; i < players.length; i++) {
				releasePlayer(i);
			}
		}
	}
}
