/*
 * Lets the user edit the app-wide option flags held in BowlingApp and AppHost: each check box
 * starts from the current static value, and Save copies the values back and persists them with
 * saveOptions.
 */
package app.bowling;

import app.ui.AppHost;
import app.ui.CheckBoxCell;
import app.ui.MenuPage;
import com.warilysoftware.frames.R;

public class OptionsDialog extends MenuPage
{
	
	private CheckBoxCell showMaxScore;
	private CheckBoxCell startPinsDown;
	private CheckBoxCell singlePlayerMode;
	private CheckBoxCell ignoreTwelfthFrame;
	private CheckBoxCell newestSeriesFirst;
	private CheckBoxCell noFontSizeLimit;
	
	public OptionsDialog(boolean includeFontSizeOption)
	{
		super("Options", "Save");
		setDoneButton("Save");
		createCancelButton();
		addCancelItem();

		startPinsDown = addCheckBoxRes(R.string.start_with_pins_down);
		startPinsDown.setChecked(BowlingApp.startPinsDown);
		startPinsDown.setMediumText();
		
		showMaxScore = addCheckBoxRes(R.string.show_max_score);
		showMaxScore.setChecked(BowlingApp.showMaxScore);
		showMaxScore.setMediumText();
		
		ignoreTwelfthFrame = addCheckBoxRes(R.string.ignore_twelth_frame);
		ignoreTwelfthFrame.setChecked(BowlingApp.ignoreTwelfthFrame);
		ignoreTwelfthFrame.setMediumText();
		
		singlePlayerMode = addCheckBoxRes(R.string.single_player_mode);
		singlePlayerMode.setChecked(BowlingApp.singlePlayerMode);
		singlePlayerMode.setMediumText();
		
		newestSeriesFirst = addCheckBoxRes(R.string.newest_series_first);
		newestSeriesFirst.setChecked(BowlingApp.newestSeriesFirst);
		newestSeriesFirst.setMediumText();

		// The font size box exists only when requested; otherwise noFontSizeLimit stays null and
		// is skipped when saving.
		if (includeFontSizeOption)
		{
		    noFontSizeLimit = addCheckBoxRes(R.string.no_fontsize_limit);
		    noFontSizeLimit.setChecked(AppHost.noScaleText);
		    noFontSizeLimit.setMediumText();
		}

		show();
	}
	@Override
	protected int getDefaultResult()
	{
		BowlingApp.startPinsDown = startPinsDown.isChecked();
		BowlingApp.showMaxScore = showMaxScore.isChecked();
		BowlingApp.ignoreTwelfthFrame = ignoreTwelfthFrame.isChecked();
		BowlingApp.newestSeriesFirst = newestSeriesFirst.isChecked();
		// The mode message appears only when the new mode differs from the mode the app started
		// with, so switching back before a restart shows nothing.
		if (singlePlayerMode.isChecked() != BowlingApp.singlePlayerMode)
		{
		    BowlingApp.singlePlayerMode = singlePlayerMode.isChecked();
		    if (BowlingApp.singlePlayerModeAtStart != BowlingApp.singlePlayerMode)
		        showMessageResource(2, BowlingApp.singlePlayerMode? R.string.multi_to_single: R.string.single_to_multi);
		}
		// Screen metrics are recalculated only when the font setting actually changed.
		if (noFontSizeLimit != null && noFontSizeLimit.isChecked() != AppHost.noScaleText)
		{
		    AppHost.noScaleText = noFontSizeLimit.isChecked();
		    AppHost.updateScreenMetrics();
		}
		// Persisting comes last, so all the updated flags are saved together.
		BowlingApp.saveOptions();
		return 0;
	}
}
