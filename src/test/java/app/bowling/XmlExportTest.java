/*
 * Tests data export to and import from an XML document through the system file pickers, which
 * Robolectric's shadow activity answers with a local file. The round-trip test deletes every .pdb
 * file between export and import and compares a name-based dump of all records and games, so new
 * record ids do not matter. The progress window's log list shows the result, and log() waits for
 * the background thread before reading it. Two further tests import a document with the wrong root
 * element and a short document whose event refers to an alley.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import app.ui.DateField;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class XmlExportTest extends AppTest {
	@Test
	public void exportThenImportIntoAnEmptyAppGivesBackEveryRecordAndGame() throws Exception {
		start();
		// Records deleted first, so that the exported ids differ from the ids given on import
		BowlingApp.alleyFile.removeId(SampleRecords.alley("Closed", 8).getRecordId());
		// Deleted records leave gaps, so import gives new ids and the check on Ann's id below is
		// meaningful.
		BowlingApp.bowlerFile.removeId(SampleRecords.bowler("Gone", false).getRecordId());
		Alley alley = SampleRecords.alley("Sunset Lanes", 24);
		PatternRecord pattern = SampleRecords.pattern("Badger", 41);
		BowlerRecord ann = SampleRecords.bowler("Ann", true);
		BowlerRecord bob = SampleRecords.bowler("Bob", false);
		SampleRecords.bowler("Cy", false);
		BallRecord spare = SampleRecords.ball(ann, "Old", 0, 0);
		// Ann's first ball is removed as well so her ball ids also change on import.
		BowlerSeries.forId(ann.getRecordId()).getBallStore().removeId(spare.getRecordId());
		SampleRecords.ball(ann, "Hammer", 2, DateField.toPalmDate(2024, 2, 29, 18, 30));
		SampleRecords.ball(bob, "Spare ball", 4, DateField.toPalmDate(2023, 12, 31, 9, 5));
		SampleRecords.event("League", alley, pattern, 2, ann, bob);
		SampleRecords.playEvent(0, 3, DateField.toPalmDate(2024, 5, 7, 19, 0), 10, 7, 10, 9, 8, 10, 6);
		// The dump is taken before export and compared with the one after import.
		String exported = dump();
		int annId = ann.getRecordId();

		File file = new File(activity.getFilesDir(), "FramesData.xml");
		menu("Export data");
		answerFilePicker(10, Intent.ACTION_CREATE_DOCUMENT, file);
		assertEquals("Data export complete", last(log()));
		back();
		stop();
		// Every database file is deleted so the import starts from an empty app.
		for (File pdb : activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".pdb")))
			assertTrue(pdb.delete());
		start();
		assertEquals("[No selection, Edit list...]", items("Bowler").toString());
		menu("Import data");
		answerFilePicker(11, Intent.ACTION_OPEN_DOCUMENT, file);
		assertEquals("Data import complete", last(log()));
		back();

		assertEquals("[No selection, Ann, Bob, Cy, Edit list...]", items("Bowler").toString());
		assertEquals("[No selection, League, Edit list...]", items("Event").toString());
		// Ann comes back with a different id, yet the name-based dump matches exactly.
		assertNotEquals(annId, BowlingApp.bowlerFile.getIdAt(0));
		assertEquals(exported, dump());
	}

	@Test
	public void aFileThatIsNotAFramesDocumentEndsWithAnImportError() throws Exception {
		start();
		File file = new File(activity.getFilesDir(), "notes.xml");
		Files.write(file.toPath(), "<?xml version=\"1.0\" ?>\n<notes><note/></notes>\n".getBytes(StandardCharsets.ISO_8859_1));
		menu("Import data");
		answerFilePicker(11, Intent.ACTION_OPEN_DOCUMENT, file);
		List<String> log = log();
		// The second-to-last log line explains the failure; the last one reports the error.
		assertEquals("\"frames\" element expected: notes", log.get(log.size() - 2));
		assertEquals("Data import error", last(log));
	}

	@Test
	public void aDocumentEndingAtItsRootEndTagStillHasItsEventReferencesResolved() throws Exception {
		start();
		File file = new File(activity.getFilesDir(), "short.xml");
		// The document ends right after the root end tag, and the event's alley is given by its
		// exported id.
		Files.write(file.toPath(), ("<!DOCTYPE frames [ <!-- exported by Frames --> ]><frames timestamp=\"2024 Jan 2 10:00\"><alleys>"
				+ "<alley id=\"010000A0\" name=\"Bowl\" laneCount=\"8\" /></alleys><events>"
				+ "<event id=\"040000B0\" name=\"Cup\" alley=\"010000A0\" gameCount=\"3\" /></events></frames>")
				.getBytes(StandardCharsets.ISO_8859_1));
		menu("Import data");
		answerFilePicker(11, Intent.ACTION_OPEN_DOCUMENT, file);
		assertEquals("Data import complete", last(log()));
		EventRecord event = (EventRecord) BowlingApp.eventFile.newRecord();
		assertTrue(event.moveToIndex(0));
		// The event's alley reference is mapped to the alley imported from the same document.
		assertEquals("Bowl", BowlingApp.alleyFile.getStringById(event.getAlleyId()));
	}

	private void answerFilePicker(int requestCode, String action, File file) {
		// Checks the picker request code, action and suggested title, then returns a file URI as
		// if the user chose it.
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, picker.requestCode);
		assertEquals(action, picker.intent.getAction());
		assertEquals("FramesData.xml", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle(100);
	}

	/** Waits for the export or import thread and returns the log lines the window shows. */
	private List<String> log() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits while the progress dialog shows, up to 200 rounds of a 50 ms sleep and an idle.
		for (int i = 0; i < 200 && progress.isShowing(); i++) {
			Thread.sleep(50);
			idle(300);
		}
		ListView list = list();
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			lines.add(String.valueOf(list.getItemAtPosition(i)));
		return lines;
	}

	private static String last(List<String> lines) {
		return lines.get(lines.size() - 1);
	}

	/** Every stored field of every record, with references given by the names of the records they point to. */
	private static String dump() {
		StringBuilder out = new StringBuilder();
		Alley alley = (Alley) BowlingApp.alleyFile.newRecord();
		for (int i = 0; alley.moveToIndex(i); i++)
			out.append(String.join("|", alley.getName(), "" + alley.getLaneCount(), "" + alley.getLaneType(),
					alley.getPhone(), alley.getNote())).append('\n');
		PatternRecord pattern = (PatternRecord) BowlingApp.patternFile.newRecord();
		for (int i = 0; pattern.moveToIndex(i); i++)
			out.append(pattern.getName() + "|" + pattern.getLength() + "|" + pattern.getNote()).append('\n');
		EventRecord event = (EventRecord) BowlingApp.eventFile.newRecord();
		for (int i = 0; event.moveToIndex(i); i++) {
			out.append(String.join("|", event.getEventName(), name(BowlingApp.alleyFile, event.getAlleyId()),
					name(BowlingApp.patternFile, event.getPatternId()), "" + event.getGameCount(),
					"" + event.getPairMode(), "" + event.getGameType(), event.getNotes()));
			// All 16 roster slots are written, empty ones as "-".
			for (int slot = 0; slot < 16; slot++)
				out.append('|').append(name(BowlingApp.bowlerFile, event.getBowlerAt(slot)));
			out.append('\n');
		}
		// A bowler's balls and games are in that bowler's own stores, reached through BowlerSeries
		// by record id.
		for (int i = 0; i < BowlingApp.bowlerFile.size(); i++) {
			BowlerRecord bowler = (BowlerRecord) BowlingApp.bowlerFile.newRecord();
			bowler.moveToIndex(i);
			out.append(bowler.getName() + "|" + bowler.isLeftHanded() + "|" + bowler.getNote()).append('\n');
			BowlerSeries series = BowlerSeries.forId(bowler.getRecordId());
			BallRecord ball = (BallRecord) series.getBallStore().newRecord();
			for (int j = 0; ball.moveToIndex(j); j++)
				out.append(String.join("|", " ball", ball.getBallName(), "" + ball.getCoverstock(),
						DateField.formatDate(ball.getDateAdded()), ball.getNotes())).append('\n');
			Game game = (Game) series.getGameStore().newRecord();
			// Every frame field is written, with balls named through the series so ids do not
			// enter the dump.
			for (int j = 0; game.moveToIndex(j); j++) {
				out.append(String.join("|", " game", DateField.formatDateTime(game.getTimestamp()),
						"" + game.getGameNumber(), "" + game.getFrameCount(), "" + game.getLaneNumber(),
						name(BowlingApp.alleyFile, game.getAlleyId()), name(BowlingApp.eventFile, game.getEventId()),
						name(BowlingApp.patternFile, game.getPatternId()), "" + game.getTotalScore(),
						"" + game.getExtraRolls(), "" + game.isSingleLane())).append('\n');
				for (int f = 1; f <= game.getFrameCount(); f++) {
					FrameView frame = game.getFrame(f);
					out.append(String.join("|", "  frame " + f, "" + frame.getFrameType(), "" + frame.getPosition(),
							"" + frame.getTarget(), "" + frame.getDistance(), "" + frame.isPocketHit(),
							"" + frame.getFrameScore(), series.getBallName(frame.getFirstBallId()), "" + frame.getFlags(),
							"" + frame.getExtraFlags(), series.getBallName(frame.getSecondBallId()), frame.getComment()))
							.append('\n');
				}
			}
		}
		return out.toString();
	}

	private static String name(app.ui.RecordTable table, int id) {
		// An id of 0 is an unset reference and is written as "-".
		return id == 0 ? "-" : table.getStringById(id);
	}
}
