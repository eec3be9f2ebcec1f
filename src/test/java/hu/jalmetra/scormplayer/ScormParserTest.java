/*
 * Parses a handwritten manifest and checks the organizations and item rows that ScormPackage
 * builds. MANIFEST nests items three deep with one hidden level. Its resources declare scormType
 * under two prefixes, adlcp and adl, bound to the same namespace, plus one resource without it.
 * The expected rows show that the hidden item is left out and its child moves up to level 1. They
 * also show that xml:base is joined to href, and that isSco is true and an href is set only for
 * the sco and asset resources. A folder without a manifest gives null, while a null path gives a
 * package with no organizations.
 */
package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import hu.jalmetra.scormplayer.scorm.Item;
import hu.jalmetra.scormplayer.scorm.Organization;
import hu.jalmetra.scormplayer.scorm.ScormPackage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The manifest parser's rules: nesting and levels, visibility, base + href, sco and asset under any prefix. */
public class ScormParserTest extends AppTest {

    /**
     * The second organization has no items, which covers an empty item list.
     */
    private static final String MANIFEST = "<?xml version=\"1.0\"?>\n"
            + "<manifest xmlns=\"http://www.imsproject.org/xsd/imscp_rootv1p1p2\" xmlns:adlcp=\"http://www.adlnet.org/xsd/adlcp_rootv1p2\""
            + " xmlns:adl=\"http://www.adlnet.org/xsd/adlcp_rootv1p2\">"
            + "<organizations default=\"a\"><organization identifier=\"a\"><title>First</title>"
            + "<item identifier=\"top\"><title>Top</title>"
            + "<item identifier=\"hidden\" isvisible=\"false\"><title>Hidden</title>"
            + "<item identifier=\"deep\" identifierref=\"r_deep\"><title>Deep</title></item></item>"
            + "<item identifier=\"asset\" identifierref=\"r_asset\"><title>Asset</title></item>"
            + "<item identifier=\"plain\" identifierref=\"r_plain\"><title>Plain</title></item></item>"
            + "</organization><organization identifier=\"b\"><title>Second</title></organization></organizations>"
            + "<resources>"
            + "<resource identifier=\"r_deep\" adlcp:scormType=\"sco\" xml:base=\"pages/\" href=\"deep.html\"/>"
            + "<resource identifier=\"r_asset\" adl:scormType=\"asset\" href=\"asset.html\"/>"
            + "<resource identifier=\"r_plain\" href=\"plain.html\"/>"
            + "</resources></manifest>";

    @Test
    public void itemsNestWithLevelsOfVisibleAncestorsAndResourcesGiveHrefs() throws Exception {
        File dir = new File(context.getCacheDir(), "pkg");
        dir.mkdirs();
        Files.writeString(new File(dir, "imsmanifest.xml").toPath(), MANIFEST);
        // load reads imsmanifest.xml from the given folder.
        List<Organization> orgs = ScormPackage.load(dir.getAbsolutePath()).getOrgList();
        assertEquals(2, orgs.size());
        assertEquals("First", orgs.get(0).getTitle());
        assertEquals("b", orgs.get(1).getId());

        List<String> rows = new ArrayList<>();
        for (Item item : orgs.get(0).getItemListForListView()) {
            rows.add(item.getLevel() + " " + item.getId() + " " + item.isSco() + " " + item.getHref());
        }
        // Deep's level counts only its visible ancestor, Top, so it is 1; plain has no scormType,
        // so it is no sco and its href stays empty.
        assertEquals(List.of("0 top false ", "1 deep true pages/deep.html", "1 asset true asset.html", "1 plain false "), rows);
        assertTrue(orgs.get(1).getItemListForListView().isEmpty());
    }

    @Test
    public void aFolderWithoutManifestLoadsNothing() {
        // The cache folder has no manifest at its top, only inside pkg, so load returns null.
        assertNull(ScormPackage.load(context.getCacheDir().getAbsolutePath()));
        // A null path gives an empty package rather than null.
        assertTrue(ScormPackage.load(null).getOrgList().isEmpty());
    }
}
