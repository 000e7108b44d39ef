/*
 * Sorts three services with RemoteServiceNameComparator and checks the order ignoring case:
 * "ALPHA", then "beta", then "Gamma". Plain String order would put both capitalised names first.
 */
package app.remote;

import static org.junit.Assert.assertEquals;

import com.brinelix.manager.model.RemoteService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteServiceNameComparatorTest {
    private static RemoteService named(String name) {
        RemoteService s = new RemoteService();
        s.setName(name);
        return s;
    }

    @Test
    public void sortsByNameIgnoringCase() {
        List<RemoteService> services = new ArrayList<>(Arrays.asList(named("beta"), named("Gamma"), named("ALPHA")));
        services.sort(new RemoteServiceNameComparator<>());
        assertEquals("ALPHA", services.get(0).getName());
        assertEquals("beta", services.get(1).getName());
        assertEquals("Gamma", services.get(2).getName());
    }
}
