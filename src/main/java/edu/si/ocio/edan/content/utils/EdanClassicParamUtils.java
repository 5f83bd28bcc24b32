/*
 * Rewrites the parameter map of a search request (parameter name to array of values) into the
 * field names and filter-query strings the search index expects. Static maps filled once during
 * class initialization supply the translations: short keys to whole filter queries or
 * comma-separated unit code lists, facet short names to indexed field names, and those field names
 * back to short names. convertRequest copies the caller's map and then either runs
 * convertRequestCollections for the "csi" profile, which rewrites both facet.field and fq, or, for
 * any other profile, replaces only fq entries that are keys of localParams. Every lookup returns
 * its input unchanged when no mapping exists, so unknown parameters pass through.
 */
package edu.si.ocio.edan.content.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members; its state is the three public maps below, which are ordinary mutable
 * HashMaps filled by the static blocks in the order they appear.
 */
public class EdanClassicParamUtils {
	
	/**
	 * Two shapes of value share this map: the CSILP_ keys hold bare comma-separated unit code
	 * lists, and every other key holds a complete filter query that begins with a {!key=...} local
	 * parameter. The csi profile in convertRequestCollections appends any matched value, whatever
	 * its shape, to the unit_code terms list; the other profile in convertRequest sends the
	 * matched value on as a filter query of its own.
	 */
	public static final HashMap<String,String> localParams = new HashMap<String,String>();
	static {
		// Codes are joined by commas with no spaces because convertRequestCollections places these
		// strings, comma-joined, after a {!terms f=unit_code} prefix, and the Solr terms parser
		// splits its list on commas by default. Some codes sit in more than one list, for example
		// AAA in both CSILP_2 and CSILP_4, so choosing both puts AAA twice in the combined terms
		// list; a repeated term matches the same documents as a single one.
		localParams.put("CSILP_1", "ACM,CHNDM,FSG,HAC,HMSG,NASM,NMAAHC,NMAfA,NMAH,NMAI,NMNHANTHRO,NMNHBIRDS,NMNHBOTANY,NMNHENTO,NMNHFISHES,NMNHHERPS,NMNHINV,NMNHMAMMALS,NMNHMINSCI,NMNHPALEO,NPG,NPM,NZP,SAAM");
		localParams.put("CSILP_2", "AAA,AAADCD,AAG,ACAH,ACMA,EEPA,FLP,FSA,HSFA,HSFA_YT,NAA,NASMAC,NMAIA,SAAMPAIK,SAAMPHOTO,SIA,SIA-HIS,SIL");
		localParams.put("CSILP_3", "3D_YT,AAA_BL,AAA_PC,AAA_YT,AAG_BL,AAG_YT,ACM_YT,AECI,APAP_BL,ARI,CEPH,CHNDM_BL,CHNDM_YT,FBR,FLP_BL,FLP_PC,FLP_YT,FPMS_YT,FSA_YT,FSG_BL,FSG_PC,FSG_YT,HMSG_YT,IAHP_BL,MCI_YT,MMAM,MSB,NASM_BL,NASM_YT,NMAAHC_YT,NMAfA_PC,NMAfA_YT,NMAH_BL,NMAH_PC,NMAH_YT,NMAI_BL,NMAI_PC,NMAI_YT,NMNH_BL,NMNH_PC,NMNH_YT,NPG_BL,NPG_PC,NPG_YT,NPGCAP,NPM_BL,NPM_YT,NSRC_YT,NZP_BL,NZP_PC,NZP_YT,SAAM_BL,SAAM_PC,SAAM_YT,SAO,SAO_YT,SERC,SERC_BL,SERC_YT,SI20_BL,SI_YT,SIA_BL,SIA_YT,SIAFFIL_BL,SIAFFIL_YT,SIAPA_YT,SICHANNEL_PC,SICHANNEL_YT,SIEDUC_YT,SIJOURN_YT,SIL_BL,SIL_YT,SILAF,SILDF,SILNMAHTL,SILSRO,SIMAG_BL,SIMAG_PC,SIMAG_YT,SIMBC_YT,SIOCIO_YT,SIOPA_YT,SITES_BL,SITES_PC,SITES_YT,SJ_BL,SLC_YT,SS_BL,STRI,STRI_YT,STRI-BDFFP,STRI-CTFS");
		localParams.put("CSILP_4", "AAA,AAADCD,AAA_PC,AAA_YT,AECI,ARI,CHNDM,CHNDM_YT,FSA,FSA_YT,FSG,FSG_PC,FSG_YT,HMSG,HMSG_YT,NPG,NPG_PC,NPG_YT,NPGCAP,SAAM,SAAM_PC,SAAM_YT,SI_YT,SIAFFIL_YT,SICHANNEL_PC,SICHANNEL_YT,SIJOURN_YT,SIMAG_PC,SIMAG_YT,SIOPA_YT,SITES_PC,SITES_YT");
		localParams.put("CSILP_5", "AAG,AAG_PC,AAG_YT,ACAH,ACM,ACM_YT,ACMA,EEPA,FLP,FLP_PC,FLP_YT,FSA,FSA_YT,FSG,FSG_PC,FSG_YT,HSFA,HSFA_YT,NAA,NASMAC,NMAAHC,NMAAHC_YT,NMAH,NMAH_PC,NMAH_YT,NMAI,NMAI_PC,NMAI_YT,NMAIA,NMNHANTHRO,NPM,NPM_YT,SI_YT,SIA,SIA_YT,SIA-HIS,SIAFFIL_YT,SIAPA_YT,SICHANNEL_PC,SICHANNEL_YT,SIJOURN_YT,SIMAG_PC,SIMAG_YT,SIOPA_YT,SITES_PC,SITES_YT,SLC_YT");
		localParams.put("CSILP_6", "CEPH,FBR,FPMS_YT,MMAM,NASM,NASM_YT,NASMAC,NMNH,NMNH_PC,NMNH_YT,NMNHBIRDS,NMNHBOTANY,NMNHENTO,NMNHFISHES,NMNHHERPS,NMNHINV,NMNHMAMMALS,NMNHMINSCI,NMNHPALEO,SAO,SAO_YT,SERC,SERC_YT,SI_YT,SIAFFIL_YT,SICHANNEL_PC,SICHANNEL_YT,SIJOURN_YT,SILSRO,SIMAG_PC,SIMAG_YT,SIMBC_YT,SIOPA_YT,SITES_PC,SITES_YT,STRI,STRI_YT,STRI-BDFFP,STRI-CTFS");
		
		// Oral Histories Filter Queries
		localParams.put("OH_All","{!key=OH_All}p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		// Each value is the tag {!key=OH_...} followed by a Lucene query. In the Java literal a
		// double backslash yields one backslash, so "Oral\\ History\\ Interview" reaches the index
		// as Oral\ History\ Interview, keeping the spaces inside one term. A trailing asterisk
		// makes a prefix match, so topic:Aero* matches any topic term starting with Aero; entries
		// such as topic:Anthropology have no asterisk and need the exact term. AND requires both
		// the topic and the usage flag to match.
		localParams.put("OH_Aer","{!key=OH_Aer}topic:Aero* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Afr","{!key=OH_Afr}topic:African\\ American* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Ant","{!key=OH_Ant}topic:Anthropology AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Art","{!key=OH_Art}topic:Art* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Ast","{!key=OH_Ast}topic:Astro* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Bio","{!key=OH_Bio}topic:Biolog* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Bot","{!key=OH_Bot}topic:Botan* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Con","{!key=OH_Con}topic:Conservation* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Eco","{!key=OH_Eco}topic:Ecology AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Emp","{!key=OH_Emp}topic:Employees AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Ent","{!key=OH_Ent}topic:Entomolog* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Exh","{!key=OH_Exh}topic:Exhibitions AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Geo","{!key=OH_Geo}topic:Geolog* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Her","{!key=OH_Her}topic:Herpetolog* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_His","{!key=OH_His}topic:Histor* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Ich","{!key=OH_Ich}topic:Ichthyolog* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Inv","{!key=OH_Inv}topic:Invertebrate\\ zoology AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Mam","{!key=OH_Mam}topic:Mammal* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Mar","{!key=OH_Mar}topic:Marine* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Met","{!key=OH_Met}topic:Meteor* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Mil","{!key=OH_Mil}topic:Military* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Min","{!key=OH_Min}topic:Mineral* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Mol","{!key=OH_Mol}topic:Molecular\\ biology AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Mus","{!key=OH_Mus}topic:Museum* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Nat","{!key=OH_Nat}topic:Natural* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Orn","{!key=OH_Orn}topic:Ornitholog* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Pal","{!key=OH_Pal}topic:Paleo* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Sci","{!key=OH_Sci}topic:Science* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Tro","{!key=OH_Tro}topic:Tropical\\ biology AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Wom","{!key=OH_Wom}topic:Women* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Wor","{!key=OH_Wor}topic:World\\ War* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");
		localParams.put("OH_Zoo","{!key=OH_Zoo}topic:Zoo* AND p.edanmdm.indexedstructured.usage_flag:Oral\\ History\\ Interview");

		// Personal Papers Filter Queries
		localParams.put("PP_All","{!key=PP_All}p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		// The same pattern as the oral history group with a different usage_flag value. The topic
		// suffixes are not the same from group to group (this one has PP_Ver but no PP_Afr, PP_Mil
		// or PP_Mar), and a key missing from the map, such as PP_Mil, is passed through
		// convertRequest as the literal fq text rather than rewritten.
		localParams.put("PP_Aer","{!key=PP_Aer}topic:Aero* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Ant","{!key=PP_Ant}topic:Anthropology AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Art","{!key=PP_Art}topic:Art* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Ast","{!key=PP_Ast}topic:Astro* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Bio","{!key=PP_Bio}topic:Biolog* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Bot","{!key=PP_Bot}topic:Botan* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Con","{!key=PP_Con}topic:Conservation* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Eco","{!key=PP_Eco}topic:Ecology AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Ent","{!key=PP_Ent}topic:Entomolog* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Exh","{!key=PP_Exh}topic:Exhibitions AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Geo","{!key=PP_Geo}topic:Geolog* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Her","{!key=PP_Her}topic:Herpetolog* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_His","{!key=PP_His}topic:Histor* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Ich","{!key=PP_Ich}topic:Ichthyolog* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Inv","{!key=PP_Inv}topic:Invertebrate\\ zoology AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Mam","{!key=PP_Mam}topic:Mammal* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Met","{!key=PP_Met}topic:Meteor* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Min","{!key=PP_Min}topic:Mineral* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Mus","{!key=PP_Mus}topic:Museum* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Nat","{!key=PP_Nat}topic:Natural* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Orn","{!key=PP_Orn}topic:Ornitholog* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Pal","{!key=PP_Pal}topic:Paleo* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Sci","{!key=PP_Sci}topic:Science* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Tro","{!key=PP_Tro}topic:Tropical\\ biology AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Ver","{!key=PP_Ver}topic:Vertebrate* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Wom","{!key=PP_Wom}topic:Women* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Wor","{!key=PP_Wor}topic:World\\ War* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");
		localParams.put("PP_Zoo","{!key=PP_Zoo}topic:Zoo* AND p.edanmdm.indexedstructured.usage_flag:Personal\\ Paper\\ Deposit");

		// Records Transfer Filter Queries
		localParams.put("RT_Aer","{!key=RT_Aer}topic:Aero* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		// Entries go into a HashMap, so their order in this block has no effect on lookups; RT_All
		// following RT_Aer changes nothing.
		localParams.put("RT_All","{!key=RT_All}p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Ant","{!key=RT_Ant}topic:Anthropology AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Art","{!key=RT_Art}topic:Art* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Ast","{!key=RT_Ast}topic:Astro* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Bio","{!key=RT_Bio}topic:Biolog* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Bot","{!key=RT_Bot}topic:Botan* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Con","{!key=RT_Con}topic:Conservation* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Eco","{!key=RT_Eco}topic:Ecology AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Ent","{!key=RT_Ent}topic:Entomolog* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Exh","{!key=RT_Exh}topic:Exhibitions AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Geo","{!key=RT_Geo}topic:Geolog* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Her","{!key=RT_Her}topic:Herpetolog* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_His","{!key=RT_His}topic:Histor* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Ich","{!key=RT_Ich}topic:Ichthyolog* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Int","{!key=RT_Int}topic:International\\ education AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Inv","{!key=RT_Inv}topic:Invertebrate\\ zoology AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Mam","{!key=RT_Mam}topic:Mammal* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Met","{!key=RT_Met}topic:Meteor* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Mil","{!key=RT_Mil}topic:Military* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Min","{!key=RT_Min}topic:Mineral* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Mus","{!key=RT_Mus}topic:Museum* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Nat","{!key=RT_Nat}topic:Natural* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Orn","{!key=RT_Orn}topic:Ornitholog* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Pal","{!key=RT_Pal}topic:Paleo* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Sci","{!key=RT_Sci}topic:Science* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Tel","{!key=RT_Tel}topic:Telecommunication AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Tra","{!key=RT_Tra}topic:Traveling\\ exhibitions AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Tro","{!key=RT_Tro}topic:Tropical\\ biology AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Ver","{!key=RT_Ver}topic:Vertebrate* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Wom","{!key=RT_Wom}topic:Women* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Zoo","{!key=RT_Zoo}topic:Zoo* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		
		// A put on a key already in the map replaces its value; RT_Zoo is stored here and again on
		// the next line with the same string as earlier, so the map keeps a single RT_Zoo entry
		// whose value does not change.
		localParams.put("RT_Wor","{!key=RT_Wor}topic:World\\ War* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		localParams.put("RT_Zoo","{!key=RT_Zoo}topic:Zoo* AND p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
				
		// Non-SI Records Transfer Filter Queries
		localParams.put("NRT_All","{!key=NRT_All}p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		// This group repeats the same structure with the Non-SI usage flag; the hyphen in Non-SI
		// sits inside the flag value and is not escaped, unlike the spaces.
		localParams.put("NRT_Bio","{!key=NRT_Bio}topic:Biolog* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Bot","{!key=NRT_Bot}topic:Botan* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Con","{!key=NRT_Con}topic:Conservation* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Eco","{!key=NRT_Eco}topic:Ecology AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Ent","{!key=NRT_Ent}topic:Entomolog* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Geo","{!key=NRT_Geo}topic:Geolog* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Her","{!key=NRT_Her}topic:Herpetolog* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_His","{!key=NRT_His}topic:Histor* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Ich","{!key=NRT_Ich}topic:Ichthyolog* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Int","{!key=NRT_Int}topic:International\\ education AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Inv","{!key=NRT_Inv}topic:Invertebrate\\ zoology AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Mam","{!key=NRT_Mam}topic:Mammal* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Mar","{!key=NRT_Mar}topic:Marine* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Met","{!key=NRT_Met}topic:Meteor* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Min","{!key=NRT_Min}topic:Mineral* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Mus","{!key=NRT_Mus}topic:Museum* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Nat","{!key=NRT_Nat}topic:Natural* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Orn","{!key=NRT_Orn}topic:Ornitholog* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Pal","{!key=NRT_Pal}topic:Paleo* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Pre","{!key=NRT_Pre}topic:Preservation\\ of\\ materials AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Sci","{!key=NRT_Sci}topic:Science* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Ver","{!key=NRT_Ver}topic:Vertebrate* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		localParams.put("NRT_Zoo","{!key=NRT_Zoo}topic:Zoo* AND p.edanmdm.indexedstructured.usage_flag:Non-SI\\ Record\\ Transfer");
		
		// Museum Filter Queries
		localParams.put("MRC_All","{!key=MRC_All}p.edanmdm.indexedstructured.usage_flag:SI\\ Record\\ Transfer");
		// These entries filter on the name field instead of topic. Parentheses in the names are
		// escaped because bare parentheses group clauses in Lucene syntax; OR lists alternative
		// names, so a record matches MRC_2 if its name is either of the two air museum forms, and
		// a trailing asterisk again allows longer names with that prefix. MRC_All, set just above,
		// uses the same usage_flag query as RT_All and differs from it only in its key tag.
		localParams.put("MRC_1","{!key=MRC_1}name:National\\ Museum\\ of\\ African\\ Art\\ \\(U.S.\\)");
		localParams.put("MRC_2","{!key=MRC_2}name:National\\ Air\\ and\\ Space\\ Museum* OR name:National\\ Air\\ Museum\\ \\(U.S.\\)");
		localParams.put("MRC_3","{!key=MRC_3}name:Smithsonian\\ American\\ Art\\ Museum* OR name:National\\ Museum\\ of\\ American\\ Art\\ \\(U.S.\\) OR name:National\\ Collection\\ of\\ Fine\\ Arts\\ \\(U.S.\\) OR name:Renwick\\ Gallery");
		localParams.put("MRC_4","{!key=MRC_4}name:National\\ Museum\\ of\\ American\\ History* OR name:National\\ Museum\\ of\\ History\\ and\\ Technology* OR name:Museum\\ of\\ History\\ and\\ Technology*");
		localParams.put("MRC_5","{!key=MRC_5}name:National\\ Museum\\ of\\ the\\ American\\ Indian* OR name:Museum\\ of\\ the\\ American\\ Indian");
		localParams.put("MRC_6","{!key=MRC_6}name:Anacostia\\ Neighborhood\\ Museum OR name:Anacostia\\ Museum");
		localParams.put("MRC_7","{!key=MRC_7}name:Cooper-Hewitt,\\ National\\ Design\\ Museum OR name:Cooper-Hewitt\\ Museum");
		localParams.put("MRC_8","{!key=MRC_8}name:Freer\\ Gallery\\ of\\ Art OR name:Freer\\ Gallery\\ of\\ Art\\ and\\ Arthur\\ M.\\ Sackler\\ Gallery OR name:Arthur\\ M.\\ Sackler\\ Gallery\\ \\(Smithsonian\\ Institution\\)");
		localParams.put("MRC_9","{!key=MRC_9}name:Hirshhorn\\ Museum\\ and\\ Sculpture\\ Garden");
		localParams.put("MRC_10","{!key=MRC_10}name:National\\ Zoological\\ Park\\ \\(U.S.\\)");
		localParams.put("MRC_11","{!key=MRC_11}name:National\\ Museum\\ of\\ Natural\\ History\\ \\(U.S.\\) OR name:Museum\\ of\\ Natural\\ History\\ \\(U.S.\\)");
		localParams.put("MRC_12","{!key=MRC_12}name:United\\ States\\ National\\ Museum");
		localParams.put("MRC_13","{!key=MRC_13}name:National\\ Portrait\\ Gallery\\ \\(U.S.\\) OR name:National\\ Portrait\\ Gallery\\ \\(Smithsonian\\ Institution\\)");
		localParams.put("MRC_14","{!key=MRC_14}name:National\\ Postal\\ Museum\\ \\(U.S.\\)");
		localParams.put("MRC_15","{!key=MRC_15}name:National\\ Museum\\ of\\ African\\ American\\ History\\ and\\ Culture\\ \\(U.S.\\)");
		localParams.put("MRC_16","{!key=MRC_16}name:Smithsonian\\ Astrophysical\\ Observatory");		
		localParams.put("MRC_17","{!key=MRC_17}name:Smithsonian\\ Environmental\\ Research\\ Center OR name:Chesapeake\\ Bay\\ Center\\ for\\ Environmental\\ Studies");
		localParams.put("MRC_18","{!key=MRC_18}name:Smithsonian\\ Tropical\\ Research\\ Institute* OR name:Canal\\ Zone\\ Biological\\ Area");
		localParams.put("MRC_19","{!key=MRC_19}name:Smithsonian\\ Institution\\ Building\\ \\(Washington,\\ D.C.\\)");
		
		// Geo Location Filter Queries
		localParams.put("EXP_All", "{!key=EXP_ALL}p.edanmdm.indexedstructured.geolocation.l1.content:(Africa OR Antarctica OR (Arctic\\ Ocean) OR Asia OR Oceania OR Europe OR Pacific OR (South\\ America) OR (North\\ America))");
		// Geolocation is filtered at different depths: the l1 field holds a single top-level
		// region, while l2 and l3 hold slash-separated paths, so EXP_2 matches North
		// America/United States of America/Alaska at level three and EXP_6 matches North
		// America/Canada at level two. Grouped OR lists inside parentheses, as in EXP_8 and
		// EXP_14, match a record whose level-two path equals any one of the listed paths.
		localParams.put("EXP_1", "{!key=EXP_1}p.edanmdm.indexedstructured.geolocation.l1.content:Africa");		
		localParams.put("EXP_2", "{!key=EXP_2}p.edanmdm.indexedstructured.geolocation.l3.content:North\\ America/United\\ States\\ of\\ America/Alaska");
		localParams.put("EXP_3", "{!key=EXP_3}p.edanmdm.indexedstructured.geolocation.l1.content:(Antarctica OR (Arctic\\ Ocean))");
		localParams.put("EXP_4", "{!key=EXP_4}p.edanmdm.indexedstructured.geolocation.l1.content:Asia");
		localParams.put("EXP_5", "{!key=EXP_5}p.edanmdm.indexedstructured.geolocation.l1.content:Oceania");
		localParams.put("EXP_6", "{!key=EXP_6}p.edanmdm.indexedstructured.geolocation.l2.content:North\\ America/Canada");
		localParams.put("EXP_7", "{!key=EXP_7}p.edanmdm.indexedstructured.geolocation.l1.content:XX");
		localParams.put("EXP_8", "{!key=EXP_8}p.edanmdm.indexedstructured.geolocation.l2.content:((North\\ America/Belize) OR (North\\ America/Costa\\ Rica) OR (North\\ America/Guatemala) OR (North\\ America/El\\ Salvador) OR (North\\ America/Honduras)OR (North\\ America/Nicaragua) OR (North\\ America/Panama))");
		localParams.put("EXP_9", "{!key=EXP_9}p.edanmdm.indexedstructured.geolocation.l2.content:Asia/China");
		localParams.put("EXP_10", "{!key=EXP_10}p.edanmdm.indexedstructured.geolocation.l1.content:Europe");
		localParams.put("EXP_11", "{!key=EXP_11}p.edanmdm.indexedstructured.geolocation.l2.content:North\\ America/Greenland");
		localParams.put("EXP_12", "{!key=EXP_12}p.edanmdm.indexedstructured.geolocation.l1.content:Pacific");
		localParams.put("EXP_13", "{!key=EXP_13}p.edanmdm.indexedstructured.geolocation.l1.content:South\\ America");
		localParams.put("EXP_14", "{!key=EXP_14}p.edanmdm.indexedstructured.geolocation.l2.content:((Asia/Brunei) OR (Asia/Burma) OR (Asia/Cambodia) OR (Asia/Indonesia) OR (Asia/Laos) OR (Asia/Malaysia) OR (Asia/Philippines) OR (Asia/Singapore) OR (Asia/Thailand) OR (Asia/Timor-Leste) OR (Asia/Vietnam))");
		localParams.put("EXP_15", "{!key=EXP_15}p.edanmdm.indexedstructured.geolocation.l2.content:North\\ America/United\\ States\\ of\\ America");
		
		
		// Secretary Filter Queries
		localParams.put("SEC_All", "{!key=SI_All}name:((Henry,\\ Joseph) OR (Baird,\\ Spencer\\ Fullerton) OR (Langley,\\ S.\\ P) OR (Walcott,\\ Charles\\ D) OR (Abbot,\\ C.\\ G) OR (Wetmore,\\ Alexander) OR (Carmichael,\\ Leonard) OR (Ripley,\\ Sidney\\ Dillon) OR (Adams,\\ Robert\\ McCormick) OR (Heyman,\\ Ira\\ Michael) OR (Small,\\ Lawrence\\ M) OR (Clough,\\ G.\\ Wayne))");
		// Each entry matches one name in "Surname, Given" form; the comma and spaces are escaped
		// so the whole name is one term. The SEC_All entry just above ORs all twelve of these
		// names in a single query.
		localParams.put("SEC_1", "{!key=SEC_1}name:Henry,\\ Joseph");
		localParams.put("SEC_2", "{!key=SEC_2}name:Baird,\\ Spencer\\ Fullerton");
		localParams.put("SEC_3", "{!key=SEC_3}name:Langley,\\ S.\\ P");
		localParams.put("SEC_4", "{!key=SEC_4}name:Walcott,\\ Charles\\ D");
		localParams.put("SEC_5", "{!key=SEC_5}name:Abbot,\\ C.\\ G");
		localParams.put("SEC_6", "{!key=SEC_6}name:Wetmore,\\ Alexander");
		localParams.put("SEC_7", "{!key=SEC_7}name:Carmichael,\\ Leonard");
		localParams.put("SEC_8", "{!key=SEC_8}name:Ripley,\\ Sidney\\ Dillon");
		localParams.put("SEC_9", "{!key=SEC_9}name:Adams,\\ Robert\\ McCormick");
		localParams.put("SEC_10", "{!key=SEC_10}name:Heyman,\\ Ira\\ Michael");
		localParams.put("SEC_11", "{!key=SEC_11}name:Small,\\ Lawrence\\ M");
		localParams.put("SEC_12", "{!key=SEC_12}name:Clough,\\ G.\\ Wayne");
		
		
	}
	// Mapping from facet catch-all names to facet field names
	public static final HashMap<String,String> facetMap;
	static {
		// Keys are the short facet names a request may use, values the indexed field names; the
		// mapping is not always a plain prefix join, for example onPhysicalExhibit maps to a
		// lowercase field and exhibition_building maps to a field ending in exhibition.building.
		// Lookups are exact and case-sensitive, so "Language" is not found and passes through
		// unchanged.
		facetMap = new HashMap<String,String>();
		facetMap.put("language", "p.edanmdm.indexedstructured.language");
		facetMap.put("geo_age-series", "p.edanmdm.indexedstructured.geo_age-series");
		facetMap.put("geo_age-stage", "p.edanmdm.indexedstructured.geo_age-stage");
		facetMap.put("geo_age-era", "p.edanmdm.indexedstructured.geo_age-era");
		facetMap.put("geo_age-system", "p.edanmdm.indexedstructured.geo_age-system");
		facetMap.put("tax_kingdom", "p.edanmdm.indexedstructured.tax_kingdom");
	    facetMap.put("tax_phylum", "p.edanmdm.indexedstructured.tax_phylum");
	    facetMap.put("tax_class", "p.edanmdm.indexedstructured.tax_class");
	    facetMap.put("tax_order", "p.edanmdm.indexedstructured.tax_order");
	    facetMap.put("tax_family", "p.edanmdm.indexedstructured.tax_family");
	    facetMap.put("tax_sub-family", "p.edanmdm.indexedstructured.tax_sub-family");
	    facetMap.put("common_name", "p.edanmdm.indexedstructured.common_name");
	    facetMap.put("scientific_name", "p.edanmdm.indexedstructured.scientific_name");
	    facetMap.put("strat_group", "p.edanmdm.indexedstructured.strat_group");
	    facetMap.put("strat_formation", "p.edanmdm.indexedstructured.strat_formation");
	    facetMap.put("strat_member", "p.edanmdm.indexedstructured.strat_member");
	    facetMap.put("onPhysicalExhibit", "p.edanmdm.indexedstructured.onphysicalexhibit");
	    facetMap.put("exhibition_building", "p.edanmdm.indexedstructured.exhibition.building");
	    
	    // Descending index:string
	    facetMap.put("-language", "-p.edanmdm.indexedstructured.language");
		// Each short name also has a minus-prefixed twin that maps to the minus-prefixed field, so
		// lookupFacet("-language") returns "-p.edanmdm.indexedstructured.language".
		// lookupFilterQuery finds these too, because the text before the colon keeps its leading
		// minus.
		facetMap.put("-geo_age-series", "-p.edanmdm.indexedstructured.geo_age-series");
		facetMap.put("-geo_age-stage", "-p.edanmdm.indexedstructured.geo_age-stage");
		facetMap.put("-geo_age-era", "-p.edanmdm.indexedstructured.geo_age-era");
		facetMap.put("-geo_age-system", "-p.edanmdm.indexedstructured.geo_age-system");
		facetMap.put("-tax_kingdom", "-p.edanmdm.indexedstructured.tax_kingdom");
	    facetMap.put("-tax_phylum", "-p.edanmdm.indexedstructured.tax_phylum");
	    facetMap.put("-tax_class", "-p.edanmdm.indexedstructured.tax_class");
	    facetMap.put("-tax_order", "-p.edanmdm.indexedstructured.tax_order");
	    facetMap.put("-tax_family", "-p.edanmdm.indexedstructured.tax_family");
	    facetMap.put("-tax_sub-family", "-p.edanmdm.indexedstructured.tax_sub-family");
	    facetMap.put("-common_name", "-p.edanmdm.indexedstructured.common_name");
	    facetMap.put("-scientific_name", "-p.edanmdm.indexedstructured.scientific_name");
	    facetMap.put("-strat_group", "-p.edanmdm.indexedstructured.strat_group");
	    facetMap.put("-strat_formation", "-p.edanmdm.indexedstructured.strat_formation");
	    facetMap.put("-strat_member", "-p.edanmdm.indexedstructured.strat_member");
	    facetMap.put("-onPhysicalExhibit", "-p.edanmdm.indexedstructured.onphysicalexhibit");
	    facetMap.put("-exhibition_building", "-p.edanmdm.indexedstructured.exhibition.building");
	}

	// Mapping from facet field names back to facet catch-all names
	public static final HashMap<String,String> facetMapReverse;
	static {
		// Holds the inverse of the 18 unprefixed facetMap entries and none of the minus-prefixed
		// ones, so a minus-prefixed field name passed to lookupFacetReverse comes back unchanged.
		// A facet added to facetMap without a matching entry here makes lookupFacetReverse return
		// the field name itself.
		facetMapReverse = new HashMap<String,String>();
		facetMapReverse.put("p.edanmdm.indexedstructured.language", "language");
		facetMapReverse.put("p.edanmdm.indexedstructured.geo_age-series", "geo_age-series");
		facetMapReverse.put("p.edanmdm.indexedstructured.geo_age-stage", "geo_age-stage");
		facetMapReverse.put("p.edanmdm.indexedstructured.geo_age-era", "geo_age-era");
		facetMapReverse.put("p.edanmdm.indexedstructured.geo_age-system", "geo_age-system");
		facetMapReverse.put("p.edanmdm.indexedstructured.tax_kingdom", "tax_kingdom");
		facetMapReverse.put("p.edanmdm.indexedstructured.tax_phylum", "tax_phylum");
		facetMapReverse.put("p.edanmdm.indexedstructured.tax_class", "tax_class");
		facetMapReverse.put("p.edanmdm.indexedstructured.tax_order", "tax_order");
		facetMapReverse.put("p.edanmdm.indexedstructured.tax_family", "tax_family");
		facetMapReverse.put("p.edanmdm.indexedstructured.tax_sub-family", "tax_sub-family");
		facetMapReverse.put("p.edanmdm.indexedstructured.common_name", "common_name");
		facetMapReverse.put("p.edanmdm.indexedstructured.scientific_name", "scientific_name");
		facetMapReverse.put("p.edanmdm.indexedstructured.strat_group", "strat_group");
		facetMapReverse.put("p.edanmdm.indexedstructured.strat_formation", "strat_formation");
		facetMapReverse.put("p.edanmdm.indexedstructured.strat_member", "strat_member");
		facetMapReverse.put("p.edanmdm.indexedstructured.onphysicalexhibit", "onPhysicalExhibit");
		facetMapReverse.put("p.edanmdm.indexedstructured.exhibition.building", "exhibition_building");
	}
		
	 /**
	  * Resolves a facet.field value through facetMap, returning the mapped field or the input
	  * unchanged; for example "tax_class" becomes "p.edanmdm.indexedstructured.tax_class" and
	  * "unit_code" stays "unit_code". HashMap allows a null key, so a null name finds no mapping
	  * and is returned as null.
	  */
	 public static String lookupFacet(String name) {
		 
		 if (facetMap.containsKey(name)) {
			 return facetMap.get(name);
		 }
		 return name;
	 }
		
	 // For placing local param tag before field name
	 public static String lookupFacetQuery(String fq) {
		 
		 // split by : to get facet name
		 String name = fq.split(":")[0];
		 // The facet name is the text before the first colon; split returns the whole string when
		 // there is no colon, so "language" alone is looked up as is, and an fq starting with a
		 // colon yields an empty name, which is not a key. A null fq throws NullPointerException
		 // at the split.
		 if (facetMap.containsKey(name)) {
			 String replaceName = facetMap.get(name);
			 // replaceFirst reads name as a regular expression and replaceName as a replacement
			 // string; the map's keys and values contain only letters, digits, underscores,
			 // hyphens and dots, so the match is taken literally at index 0, where the name was
			 // taken from, and only the field part is replaced, not the value after the colon.
			 String real_field = fq.replaceFirst(name, replaceName);
			 // The tag is the whole original fq, value included. Example: "tax_class:Aves" becomes
			 // "{!key=tax_class:Aves}p.edanmdm.indexedstructured.tax_class:Aves". An fq whose name
			 // is not in facetMap is returned with no tag at all.
			 fq = "{!key="+fq+"}"+real_field;
			 return fq;
		 }
		 
		 return fq;
	 }
	 
	 /**
	  * Translates an indexed field name back to its short facet name through facetMapReverse,
	  * returning the input when no entry exists; for example
	  * "p.edanmdm.indexedstructured.common_name" becomes "common_name", and a null name gives
	  * null.
	  */
	 public static String lookupFacetReverse(String name) {
		 
		 if (facetMapReverse.containsKey(name)) {
			 return facetMapReverse.get(name);
		 }
		 return name;
	 }
	 
	 // For regular filter query
	 public static String lookupFilterQuery(String fq) {
		 // split by : to get facet name
		 String name = fq.split(":")[0];
		 // Same name extraction and replacement as lookupFacetQuery, but without adding a key tag.
		 // Example: "-tax_class:Aves" has name "-tax_class", which is a facetMap key, so the
		 // result is "-p.edanmdm.indexedstructured.tax_class:Aves"; "foo:bar" is returned
		 // unchanged.
		 if (facetMap.containsKey(name)) {
			 String replaceName = facetMap.get(name);
			 fq = fq.replaceFirst(name, replaceName);
		 }
		 return fq;
	 }
	 
	 /**
	  * Works on a new HashMap holding the caller's entries; the value arrays themselves are
	  * shared, but every rewrite below stores a new array instead of changing an old one, so the
	  * caller's map and arrays are not modified. A null map or null profile throws
	  * NullPointerException.
	  */
	 public static Map<String, String[]> convertRequest(Map<String, String[]> map, String profile) {
		 Map<String, String[]> returnMap = new HashMap<String, String[]>();
		 returnMap.putAll(map);
		 // The comparison is exact and case-sensitive, so "CSI" or "csi " takes the other branch.
		 if (profile.equals("csi")) {
			 convertRequestCollections(returnMap);
		 } else {
			// The non-csi branch rewrites fq only and leaves facet.field alone. Every entry that
			// is a localParams key is replaced by its value and all others are copied as is,
			// keeping both count and order. Example: fq ["OH_Art","foo:bar"] becomes [OH_Art's
			// full tagged query, "foo:bar"]. A CSILP_ key on this path is replaced by its bare
			// comma-separated code list used as a filter query of its own.
			if (map.containsKey("fq")) {
				List<String> filterQuery = new ArrayList<String>();
				List<String> filterQueryMods = new ArrayList<String>();
				filterQuery.addAll(Arrays.asList(map.get("fq")));
				for (String ff : filterQuery) {
					if (localParams.containsKey(ff)) {
						filterQueryMods.add(localParams.get(ff));
					} else { 
						filterQueryMods.add(ff);				
					}
				}
				// Replace array
				returnMap.put("fq", filterQueryMods.toArray(new String[0]));
			}
		 }	
		// Returns the copy; when no fq is present in the non-csi branch it holds exactly the
		// caller's entries.
		return returnMap; 
	 }
	 
	 /**
	  * Unlike convertRequest this changes the map it is given, replacing the facet.field and fq
	  * arrays in place, so a caller using it directly should pass a map it owns and whose put is
	  * supported.
	  */
	 public static void convertRequestCollections(Map<String, String[]> map) {
		 
		 // Every facet.field value goes through lookupFacet with no key tag, in the original
		 // order, and names without a mapping are kept as they are.
		 if (map.containsKey("facet.field")) {
			List<String> facetField = new ArrayList<String>();
			List<String> facetFieldMods = new ArrayList<String>();
			facetField.addAll(Arrays.asList(map.get("facet.field")));
			for (String ff : facetField) {
				facetFieldMods.add(lookupFacet(ff));				
			}
			// Replace the array
			map.put("facet.field", facetFieldMods.toArray(new String[0]));
		 }
		 // fq entries are split in two: localParams keys have their values collected into
		 // unitCodes, and every other entry goes through lookupFilterQuery. The rewritten ordinary
		 // filters keep their relative order, and the combined unit_code filter, if any, is added
		 // after all of them.
		 if (map.containsKey("fq")) {
			List<String> filterQuery = new ArrayList<String>();
			List<String> filterQueryMods = new ArrayList<String>();
			List<String> unitCodes = new ArrayList<String>();
			filterQuery.addAll(Arrays.asList(map.get("fq")));
			for (String ff : filterQuery) {
				if (localParams.containsKey(ff)) {
					unitCodes.add(localParams.get(ff));
				} else { 
					filterQueryMods.add(lookupFilterQuery(ff));				
				}
			}
			// The terms filter is added only when at least one fq entry matched a localParams key,
			// so the resulting fq count is the number of unmatched entries plus one if anything
			// matched. Joining the selections into one filter makes them alternatives of each
			// other; as separate fq entries Solr would require a record to match all of them.
			// Example: fq ["CSILP_1","tax_class:Aves","CSILP_3"] becomes
			// ["p.edanmdm.indexedstructured.tax_class:Aves", "{!terms f=unit_code}" + CSILP_1 list
			// + "," + CSILP_3 list].
			if (!unitCodes.isEmpty()) {
				// Combine all unit codes into a single terms filter on unit_code
				StringBuilder fq = new StringBuilder();
				for (String uc: unitCodes) {
					// The builder is empty only before the first code list, so the terms prefix is
					// written exactly once and every later list is preceded by a single comma;
					// since each list contains no spaces, the result is one unbroken
					// comma-separated list.
					if (fq.length()==0)
						fq.append("{!terms f=unit_code}");
					else
						fq.append(",");
					// Each appended value is a whole comma-separated list, not a single code, so
					// one key such as CSILP_3 adds many terms at once.
					fq.append(uc);
				}
				filterQueryMods.add(fq.toString());
			}
			// Replace the array
			map.put("fq", filterQueryMods.toArray(new String[0]));
		 }
	 }
	
}
