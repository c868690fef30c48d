/*
 * Loads a demo camera's snapshot twice through Picasso and checks that the cloud recorded one GET
 * for it, so the second load must be served from the cache.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.WithStandIns;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PicassoDownloaderTest extends WithStandIns {

    @Test
    public void imageGoesWithTheAppsHeadersThenComesFromTheCache() throws Exception {
        SignIn.demo();
        String path = "/rest/v2.2/cameras/" + demo.cameras.get(0).get("id").getAsString() + "/snapshot.jpg";

        // The cloud answers only a signed-in client that takes JPEG (the interceptor's headers).
        for (int load = 0; load < 2; load++) {
            // Picasso's synchronous get may not run on the main thread, hence the single-thread
            // executor; Future.get blocks until the bitmap is back.
            assertNotNull(Executors.newSingleThreadExecutor()
                    .submit(() -> Picasso.get().load(standIns.cloud.baseUrl() + path).get()).get());
        }

        assertEquals(1, standIns.cloud.requests.stream().filter(("GET " + path)::equals).count());
    }
}
