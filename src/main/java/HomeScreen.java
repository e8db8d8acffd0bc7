/**
 * The game screen of a home (modes 2 to 5).
 */
public class HomeScreen extends GameScreen {

	public String screenName;
}
