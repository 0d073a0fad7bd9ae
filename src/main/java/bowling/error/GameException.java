/*
 * Checked exception that carries only a message, handed to Exception's constructor.
 */
package bowling.error;

@SuppressWarnings("serial")
public class GameException extends Exception {

	public GameException(String message) {

		super(message);

	}

}
