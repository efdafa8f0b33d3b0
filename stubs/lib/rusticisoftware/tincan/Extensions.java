// Stand-in for the TinCan (xAPI) library: extension values, by IRI.
package rusticisoftware.tincan;


import java.io.IOException;
import java.net.URISyntaxException;

import rusticisoftware.tincan.json.StringOfJSON;

public class Extensions extends JSONBase {
    public Extensions(StringOfJSON json) throws IOException, URISyntaxException {
        super(Statement.parse(json));
    }
}
