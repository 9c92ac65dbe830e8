/*
 * Tests the Prizes tab against BingoServer: listing the user's prizes, redeeming one through the
 * two confirmation dialogs, a prize with its own message, a claim the server refuses, and an empty
 * prize list.
 */
package com.braridex.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PrizesTabTest extends AppTestBase {

	static PrizesTab prizesTab() throws Exception {
		// Tab 2 is Prizes; the sample data has two prizes to wait for.
		final PrizesTab prizes = (PrizesTab) tab(2);
		until(() -> prizes.getListView().getAdapter().getCount() == 2);
		return prizes;
	}

	static boolean grey(PrizesTab prizes, int position) {
		ListView list = prizes.getListView();
		// Only a ColorDrawable background counts as grey here; the redeem test then checks that
		// its colour is Color.GRAY.
		return list.getAdapter().getView(position, null, list).getBackground() instanceof ColorDrawable;
	}

	@Test
	public void redeemAPrizeAtTheBar() throws Exception {
		newUser();
		final PrizesTab prizes = prizesTab();
		ListView list = prizes.getListView();
		assertEquals("Free Drink", row(prizes, 0));
		assertFalse(grey(prizes, 0));

		tap(prizes, 0);
		press(untilDialog("Please Show Phone to Bar Staff to Redeem Prize."), DialogInterface.BUTTON_POSITIVE);
		press(untilDialog("Are you sure you are ready to claim this prize?"), DialogInterface.BUTTON_POSITIVE);
		// Waits for the reloaded list, with both prizes back and the first now grey.
		until(() -> prizes.prize_status_array.size() == 2 && grey(prizes, 0));
		assertEquals(Color.GRAY, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
		assertFalse(grey(prizes, 1));

		tap(prizes, 0);
		untilToast("This prize has already been redeemed");
	}

	@Test
	public void customMessageAndRefusedClaim() throws Exception {
		newUser();
		PrizesTab prizes = prizesTab();
		tap(prizes, 1);
		AlertDialog dialog = untilDialog("T-Shirt Prize");
		assertEquals("Ask the manager for your size.", shadowOf(dialog).getMessage());

		// Redeemed meanwhile elsewhere: the server refuses the claim.
		assertEquals("YES", new JSONHelper().getJSON(RuntimeEnvironment.getApplication(), "q=claimpz&pid=2").getJSONObject(0).getString("response"));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		press(untilDialog("Are you sure you are ready to claim this prize?"), DialogInterface.BUTTON_POSITIVE);
		untilToast("There was an error while claiming this prize");
	}

	@Test
	public void noPrizesYet() throws Exception {
		// With no prizes, the tab reports it in a toast.
		serverWith("{\"prizes\":[]}");
		tab(2);
		untilToast("No Prizes Yet");
	}
}
