package stubserver;

import com.valritia.productions.gardenworld.maap.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the stand-in backend alone until stopped (Ctrl-C): mvn -B test -Dtest=StandAloneRun. Not a test (the
 * name keeps it out of the test run); it runs under Robolectric because the app's config classes, which give
 * the stand-in its host and paths, need Android's classes.
 */
@RunWith(RobolectricTestRunner.class)
public class StandAloneRun {

	@Test
	public void serve() throws InterruptedException {
		StubServer.start();
		System.out.println("stubserver: listening on " + Constants.HOST + " (Ctrl-C stops)");
		Thread.currentThread().join();
	}
}
