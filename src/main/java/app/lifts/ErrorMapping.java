package app.lifts;

/**
 * Turns a server error message into an alert: a message containing pattern is shown with this
 * title and message.
 */
public final class ErrorMapping
{
	public final String pattern;
	public final String title;
	public final String message;

	public ErrorMapping(String pattern, String title, String message) {
		this.pattern = pattern;
		this.title = title;
		this.message = message;
	}
}
