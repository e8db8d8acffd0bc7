/** Player status shown on the HUD, and the player's progress (home type and level). */
public class UnitStatus {

	public String text = "";
	public String label = "";
	public int hp;
	public int minHp;
	public int maxHp;
	public int energy;
	public int maxEnergy = 1;
	public int playerId;
	/**
	 * Starts at 1; BuildingTest expects 1 right after entering the city.
	 */
	public int homeType = 1;
	public int level;
}
