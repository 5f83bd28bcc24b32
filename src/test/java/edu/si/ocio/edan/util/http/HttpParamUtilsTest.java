/*
 * Checks how HttpParamUtils.reMaptoSolrParam turns a request map into Solr params under a profile.
 * The csi profile prefixes facet and filter fields and merges CSILP_ tokens into a single terms
 * filter on unit_code. Other profiles only replace whole local-param tokens with their values from
 * EdanClassicParamUtils.localParams. Entries in the overrides map replace the request's values.
 */
package edu.si.ocio.edan.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.junit.Test;

import edu.si.ocio.edan.content.utils.EdanClassicParamUtils;

public class HttpParamUtilsTest {

	@Test
	public void csiProfileMapsFacetsAndCollapsesUnitCodeTokens() {
		Map<String, String[]> request = new HashMap<String, String[]>();
		request.put("q", new String[] { "fish" });
		request.put("facet.field", new String[] { "tax_class", "unit_code" });
		request.put("fq", new String[] { "CSILP_4", "language:English", "CSILP_5" });
		Map<String, String[]> overrides = new HashMap<String, String[]>();
		// The override "birds" must win over the request's "fish".
		overrides.put("q", new String[] { "birds" });

		ModifiableSolrParams params = new HttpParamUtils(request).reMaptoSolrParam(overrides, "csi");

		assertEquals("birds", params.get("q"));
		// tax_class gains the p.edanmdm.indexedstructured. prefix, while unit_code is left as it
		// is.
		assertArrayEquals(new String[] { "p.edanmdm.indexedstructured.tax_class", "unit_code" }, params.getParams("facet.field"));
		// The plain filter is prefixed and comes first. CSILP_4 and CSILP_5, though not adjacent
		// in the request, collapse into one {!terms f=unit_code} filter that joins their values
		// with a comma and comes last.
		assertArrayEquals(new String[] { "p.edanmdm.indexedstructured.language:English",
				"{!terms f=unit_code}" + EdanClassicParamUtils.localParams.get("CSILP_4") + "," + EdanClassicParamUtils.localParams.get("CSILP_5") },
				params.getParams("fq"));
	}

	@Test
	public void otherProfilesOnlySwapWholeLocalParamTokens() {
		Map<String, String[]> request = new HashMap<String, String[]>();
		request.put("facet.field", new String[] { "tax_class" });
		request.put("fq", new String[] { "OH_Art", "language:English" });
		ModifiableSolrParams params = new HttpParamUtils(request).reMaptoSolrParam(new HashMap<String, String[]>(), "sia01");
		// The sia01 profile sets qt to /sia_scopedWS.
		assertEquals("/sia_scopedWS", params.get("qt"));
		assertArrayEquals(new String[] { "tax_class" }, params.getParams("facet.field"));
		// OH_Art is replaced by its local-param value, and language:English is left unprefixed
		// under this profile.
		assertArrayEquals(new String[] { EdanClassicParamUtils.localParams.get("OH_Art"), "language:English" }, params.getParams("fq"));
	}

	@Test
	public void localParamTokensKeepTheirCollectionAndField() throws Exception {
		Map<String, String[]> request = new HashMap<String, String[]>();
		request.put("fq", new String[] { "PP_Aer", "RT_Aer", "EXP_3" });
		String[] fq = new HttpParamUtils(request).reMaptoSolrParam(new HashMap<String, String[]>(), "sia01").getParams("fq");
		// Each token's expansion starts with a key local param naming the token and ends with an
		// escaped usage_flag clause.
		assertTrue(fq[0], fq[0].startsWith("{!key=PP_Aer}") && fq[0].endsWith("usage_flag:Personal\\ Paper\\ Deposit"));
		assertTrue(fq[1], fq[1].startsWith("{!key=RT_Aer}") && fq[1].endsWith("usage_flag:SI\\ Record\\ Transfer"));
		// every clause of the polar token is on the geolocation field, none on the default field
		String polar = new QueryParser("text", new KeywordAnalyzer()).parse(fq[2].substring("{!key=EXP_3}".length())).toString();
		// With default field text and KeywordAnalyzer, the classic parser prints each clause with
		// its field, so an unqualified clause would show as text:…; the {!key=EXP_3} prefix is cut
		// off first so that only the query itself is parsed.
		assertEquals("p.edanmdm.indexedstructured.geolocation.l1.content:Antarctica p.edanmdm.indexedstructured.geolocation.l1.content:Arctic Ocean", polar);
	}
}
