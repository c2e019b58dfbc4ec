/**
 * Shop prices of the 14 item cards, in the order of ScreenP00_Game.cardNames.
 */
public class CardPrice {

	public static int[] prices = {300, 400, 400, 500, 500, 800, 500, 600, 500, 600, 300, 300, 1000, 400};

	public static int priceOf(int cardId) {
		return prices[cardId];
	}
}
