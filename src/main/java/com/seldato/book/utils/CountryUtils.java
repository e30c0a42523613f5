/*
 * Builds the list of country entries from one tab-separated text table held in code, and formats
 * those entries as phone-code labels for display. loadCountries splits the table into rows and
 * then into columns, filling one CountryBean per row in table order. getCountryNames does not
 * parse the table. It reads whatever country list UserManager's shared instance returns and turns
 * each entry into a "name(+code)" label in the current locale's language. The two methods share no
 * state inside this class.
 */
package com.seldato.book.utils;

import com.seldato.book.bean.CountryBean;
import com.seldato.book.mgr.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; the class holds no fields, so every call to loadCountries rebuilds a fresh
 * list.
 */
public class CountryUtils {

    /**
     * Returns a new mutable ArrayList with one bean per table row, in table order: the row
     * labelled 中国 first, then the rest alphabetically by English name. Every column is copied as a
     * raw string, so no number or price is parsed here and no parse error can occur.
     */
    public static List<CountryBean> loadCountries() {

        // Filled by the loop below and returned to the caller, who owns it; nothing else keeps a
        // reference.
        List<CountryBean> countryBeans = new ArrayList<>();
        // Each row holds five tab-separated columns: English name, Chinese name, two-letter
        // abbreviation, dialling code without the plus sign, and a price text that keeps its
        // currency sign. The table has no header row and no trailing newline. Dialling codes are
        // not unique: Canada and United States both use 1, Kazakhstan and Russia both use 7, and
        // Comoros and Mayotte both use 269. Names can contain commas or parentheses, which is
        // harmless because only tabs separate columns.
        String temp = "中国	中国	CN	86	¥0.053\n" +
                "Afghanistan	阿富汗	AF	93	¥0.053\n" +
                "Albania	阿尔巴尼亚	AL	355	¥0.095\n" +
                "Algeria	阿尔及利亚	DZ	213	¥0.429\n" +
                "American Samoa	美属萨摩亚	AS	1684	¥0.429\n" +
                "Andorra	安道尔	AD	376	¥0.095\n" +
                "Angola	安哥拉	AO	244	¥0.095\n" +
                "Anguilla	安圭拉	AI	1264	¥0.179\n" +
                "Antigua and Barbuda	安提瓜和巴布达	AG	1268	¥0.063\n" +
                "Argentina	阿根廷	AR	54	¥0.429\n" +
                "Armenia	亚美尼亚	AM	374	¥0.389\n" +
                "Aruba	阿鲁巴	AW	297	¥0.179\n" +
                "Australia	澳大利亚	AU	61	¥0.315\n" +
                "Austria	奥地利	AT	43	¥0.429\n" +
                "Azerbaijan	阿塞拜疆	AZ	994	¥0.389\n" +
                "Bahamas	巴哈马	BS	1242	¥0.179\n" +
                "Bahrain	巴林	BH	973	¥0.074\n" +
                "Bangladesh	孟加拉国	BD	880	¥0.063\n" +
                "Barbados	巴巴多斯	BB	1246	¥0.063\n" +
                "Belarus	白俄罗斯	BY	375	¥0.405\n" +
                "Belgium	比利时	BE	32	¥0.429\n" +
                "Belize	伯利兹	BZ	501	¥0.095\n" +
                "Benin	贝宁	BJ	229	¥0.273\n" +
                "Bermuda	百慕大群岛	BM	1441	¥0.063\n" +
                "Bhutan	不丹	BT	975	¥0.273\n" +
                "Bolivia	玻利维亚	BO	591	¥0.179\n" +
                "Bosnia and Herzegovina	波斯尼亚和黑塞哥维那	BA	387	¥0.095\n" +
                "Botswana	博茨瓦纳	BW	267	¥0.105\n" +
                "Brazil	巴西	BR	55	¥0.311\n" +
                "Brunei	文莱	BN	673	¥0.063\n" +
                "Bulgaria	保加利亚	BG	359	¥0.429\n" +
                "Burkina Faso	布基纳法索	BF	226	¥0.179\n" +
                "Burundi	布隆迪	BI	257	¥0.053\n" +
                "Cambodia	柬埔寨	KH	855	¥0.063\n" +
                "Cameroon	喀麦隆	CM	237	¥0.221\n" +
                "Canada	加拿大	CA	1	¥0.042\n" +
                "Cape Verde	开普	CV	238	¥0.317\n" +
                "Cayman Islands	开曼群岛	KY	1345	¥0.063\n" +
                "Central African Republic	中非共和国	CF	236	¥0.063\n" +
                "Chad	乍得	TD	235	¥0.032\n" +
                "Chile	智利	CL	56	¥0.326\n" +
                "Colombia	哥伦比亚	CO	57	¥0.382\n" +
                "Comoros	科摩罗	KM	269	¥0.063\n" +
                "Cook Islands	库克群岛	CK	682	¥0.074\n" +
                "Costa Rica	哥斯达黎加	CR	506	¥0.179\n" +
                "Croatia	克罗地亚	HR	385	¥0.166\n" +
                "Cuba	古巴	CU	53	¥0.095\n" +
                "Curacao	库拉索	CW	599	¥0.429\n" +
                "Cyprus	塞浦路斯	CY	357	¥0.221\n" +
                "Czech	捷克	CZ	420	¥0.315\n" +
                "Democratic Republic of the Congo	刚果民主共和国	CD	243	¥0.263\n" +
                "Denmark	丹麦	DK	45	¥0.095\n" +
                "Djibouti	吉布提	DJ	253	¥0.113\n" +
                "Dominica	多米尼加	DM	1767	¥0.074\n" +
                "Dominican Republic	多米尼加共和国	DO	1809	¥0.429\n" +
                "Ecuador	厄瓜多尔	EC	593	¥0.273\n" +
                "Egypt	埃及	EG	20	¥0.263\n" +
                "El Salvador	萨尔瓦多	SV	503	¥0.147\n" +
                "Equatorial Guinea	赤道几内亚	GQ	240	¥0.063\n" +
                "Eritrea	厄立特里亚	ER	291	¥0.063\n" +
                "Estonia	爱沙尼亚	EE	372	¥0.429\n" +
                "Ethiopia	埃塞俄比亚	ET	251	¥0.042\n" +
                "Faroe Islands	法罗群岛	FO	298	¥0.095\n" +
                "Fiji	斐济	FJ	679	¥0.074\n" +
                "Finland	芬兰	FI	358	¥0.341\n" +
                "France	法国	FR	33	¥0.389\n" +
                "French Guiana	法属圭亚那	GF	594	¥0.429\n" +
                "French Polynesia	法属波利尼西亚	PF	689	¥0.429\n" +
                "Gabon	加蓬	GA	241	¥0.074\n" +
                "Gambia	冈比亚	GM	220	¥0.074\n" +
                "Georgia	格鲁吉亚	GE	995	¥0.179\n" +
                "Germany	德国	DE	49	¥0.429\n" +
                "Ghana	加纳	GH	233	¥0.179\n" +
                "Gibraltar	直布罗陀	GI	350	¥0.095\n" +
                "Greece	希腊	GR	30	¥0.429\n" +
                "Greenland	格陵兰岛	GL	299	¥0.095\n" +
                "Grenada	格林纳达	GD	1473	¥0.063\n" +
                "Guadeloupe	瓜德罗普岛	GP	590	¥0.429\n" +
                "Guam	关岛	GU	1671	¥0.095\n" +
                "Guatemala	瓜地马拉	GT	502	¥0.273\n" +
                "Guinea	几内亚	GN	224	¥0.158\n" +
                "Guinea-Bissau	几内亚比绍共和国	GW	245	¥0.042\n" +
                "Guyana	圭亚那	GY	592	¥0.357\n" +
                "Haiti	海地	HT	509	¥0.105\n" +
                "Honduras	洪都拉斯	HN	504	¥0.221\n" +
                "Hong Kong	中国香港	HK	852	¥0.243\n" +
                "Hungary	匈牙利	HU	36	¥0.429\n" +
                "Iceland	冰岛	IS	354	¥0.137\n" +
                "India	印度	IN	91	¥0.053\n" +
                "Indonesia	印度尼西亚	ID	62	¥0.255\n" +
                "Iran	伊朗	IR	98	¥0.063\n" +
                "Iraq	伊拉克	IQ	964	¥0.378\n" +
                "Ireland	爱尔兰	IE	353	¥0.168\n" +
                "Israel	以色列	IL	972	¥0.074\n" +
                "Italy	意大利	IT	39	¥0.393\n" +
                "Ivory Coast	象牙海岸	CI	225	¥0.429\n" +
                "Jamaica	牙买加	JM	1876	¥0.053\n" +
                "Japan	日本	JP	81	¥0.214\n" +
                "Jordan	约旦	JO	962	¥0.179\n" +
                "Kazakhstan	哈萨克斯坦	KZ	7	¥0.266\n" +
                "Kenya	肯尼亚	KE	254	¥0.179\n" +
                "Kiribati	基里巴斯	KI	686	¥0.250\n" +
                "Kuwait	科威特	KW	965	¥0.063\n" +
                "Kyrgyzstan	吉尔吉斯斯坦	KG	996	¥0.284\n" +
                "Laos	老挝	LA	856	¥0.429\n" +
                "Latvia	拉脱维亚	LV	371	¥0.315\n" +
                "Lebanon	黎巴嫩	LB	961	¥0.189\n" +
                "Lesotho	莱索托	LS	266	¥0.200\n" +
                "Liberia	利比里亚	LR	231	¥0.429\n" +
                "Libya	利比亚	LY	218	¥0.221\n" +
                "Liechtenstein	列支敦士登	LI	423	¥0.147\n" +
                "Lithuania	立陶宛	LT	370	¥0.063\n" +
                "Luxembourg	卢森堡	LU	352	¥0.063\n" +
                "Macau	中国澳门	MO	853	¥0.105\n" +
                "Macedonia	马其顿	MK	389	¥0.105\n" +
                "Madagascar	马达加斯加	MG	261	¥0.063\n" +
                "Malawi	马拉维	MW	265	¥0.063\n" +
                "Malaysia	马来西亚	MY	60	¥0.157\n" +
                "Maldives	马尔代夫	MV	960	¥0.063\n" +
                "Mali	马里	ML	223	¥0.147\n" +
                "Malta	马耳他	MT	356	¥0.095\n" +
                "Martinique	马提尼克	MQ	596	¥0.429\n" +
                "Mauritania	毛里塔尼亚	MR	222	¥0.063\n" +
                "Mauritius	毛里求斯	MU	230	¥0.074\n" +
                "Mayotte	马约特	YT	269	¥0.324\n" +
                "Mexico	墨西哥	MX	52	¥0.315\n" +
                "Moldova	摩尔多瓦	MD	373	¥0.429\n" +
                "Monaco	摩纳哥	MC	377	¥0.232\n" +
                "Mongolia	蒙古	MN	976	¥0.053\n" +
                "Montenegro	黑山	ME	382	¥0.095\n" +
                "Montserrat	蒙特塞拉特岛	MS	1664	¥0.074\n" +
                "Morocco	摩洛哥	MA	212	¥0.347\n" +
                "Mozambique	莫桑比克	MZ	258	¥0.063\n" +
                "Myanmar	缅甸	MM	95	¥0.429\n" +
                "Namibia	纳米比亚	NA	264	¥0.284\n" +
                "Nepal	尼泊尔	NP	977	¥0.221\n" +
                "Netherlands	荷兰	NL	31	¥0.429\n" +
                "New Caledonia	新喀里多尼亚	NC	687	¥0.147\n" +
                "New Zealand	新西兰	NZ	64	¥0.326\n" +
                "Nicaragua	尼加拉瓜	NI	505	¥0.095\n" +
                "Niger	尼日尔	NE	227	¥0.429\n" +
                "Nigeria	尼日利亚	NG	234	¥0.429\n" +
                "Norway	挪威	NO	47	¥0.263\n" +
                "Oman	阿曼	OM	968	¥0.053\n" +
                "Pakistan	巴基斯坦	PK	92	¥0.042\n" +
                "Palau	帕劳	PW	680	¥0.429\n" +
                "Palestine	巴勒斯坦	BL	970	¥0.397\n" +
                "Panama	巴拿马	PA	507	¥0.407\n" +
                "Papua New Guinea	巴布亚新几内亚	PG	675	¥0.074\n" +
                "Paraguay	巴拉圭	PY	595	¥0.042\n" +
                "Peru	秘鲁	PE	51	¥0.357\n" +
                "Philippines	菲律宾	PH	63	¥0.137\n" +
                "Poland	波兰	PL	48	¥0.305\n" +
                "Portugal	葡萄牙	PT	351	¥0.393\n" +
                "Puerto Rico	波多黎各	PR	1787	¥0.053\n" +
                "Qatar	卡塔尔	QA	974	¥0.273\n" +
                "Republic Of The Congo	刚果共和国	CG	242	¥0.429\n" +
                "Réunion Island	留尼汪	RE	262	¥0.116\n" +
                "Romania	罗马尼亚	RO	40	¥0.357\n" +
                "Russia	俄罗斯	RU	7	¥0.105\n" +
                "Rwanda	卢旺达	RW	250	¥0.074\n" +
                "Saint Kitts and Nevis	圣基茨和尼维斯	KN	1869	¥0.063\n" +
                "Saint Lucia	圣露西亚	LC	1758	¥0.063\n" +
                "Saint Pierre and Miquelon	圣彼埃尔和密克隆岛	PM	508	¥0.429\n" +
                "Saint Vincent and The Grenadines	圣文森特和格林纳丁斯	VC	1784	¥0.063\n" +
                "Samoa	萨摩亚	WS	685	¥0.273\n" +
                "San Marino	圣马力诺	SM	378	¥0.429\n" +
                "Sao Tome and Principe	圣多美和普林西比	ST	239	¥0.429\n" +
                "Saudi Arabia	沙特阿拉伯	SA	966	¥0.189\n" +
                "Senegal	塞内加尔	SN	221	¥0.399\n" +
                "Serbia	塞尔维亚	RS	381	¥0.095\n" +
                "Seychelles	塞舌尔	SC	248	¥0.063\n" +
                "Sierra Leone	塞拉利昂	SL	232	¥0.221\n" +
                "Singapore	新加坡	SG	65	¥0.180\n" +
                "Sint Maarten (Dutch Part)	圣马丁岛（荷兰部分）	SX	1721	¥0.429\n" +
                "Slovakia	斯洛伐克	SK	421	¥0.399\n" +
                "Slovenia	斯洛文尼亚	SI	386	¥0.210\n" +
                "Solomon Islands	所罗门群岛	SB	677	¥0.392\n" +
                "Somalia	索马里	SO	252	¥0.210\n" +
                "South Africa	南非	ZA	27	¥0.154\n" +
                "South Korea	韩国	KR	82	¥0.252\n" +
                "Spain	西班牙	ES	34	¥0.429\n" +
                "Sri Lanka	斯里兰卡	LK	94	¥0.273\n" +
                "Sudan	苏丹	SD	249	¥0.095\n" +
                "Suriname	苏里南	SR	597	¥0.095\n" +
                "Swaziland	斯威士兰	SZ	268	¥0.063\n" +
                "Sweden	瑞典	SE	46	¥0.242\n" +
                "Switzerland	瑞士	CH	41	¥0.294\n" +
                "Syria	叙利亚	SY	963	¥0.429\n" +
                "Taiwan	中国台湾	TW	886	¥0.257\n" +
                "Tajikistan	塔吉克斯坦	TJ	992	¥0.042\n" +
                "Tanzania	坦桑尼亚	TZ	255	¥0.336\n" +
                "Thailand	泰国	TH	66	¥0.148\n" +
                "Timor-Leste	东帝汶	TL	670	¥0.429\n" +
                "Togo	多哥	TG	228	¥0.074\n" +
                "Tonga	汤加	TO	676	¥0.074\n" +
                "Trinidad and Tobago	特立尼达和多巴哥	TT	1868	¥0.137\n" +
                "Tunisia	突尼斯	TN	216	¥0.221\n" +
                "Turkey	土耳其	TR	90	¥0.189\n" +
                "Turkmenistan	土库曼斯坦	TM	993	¥0.429\n" +
                "Turks and Caicos Islands	特克斯和凯科斯群岛	TC	1649	¥0.063\n" +
                "Uganda	乌干达	UG	256	¥0.242\n" +
                "Ukraine	乌克兰	UA	380	¥0.246\n" +
                "United Arab Emirates	阿拉伯联合酋长国	AE	971	¥0.179\n" +
                "United Kingdom	英国	GB	44	¥0.242\n" +
                "United States	美国	US	1	¥0.042\n" +
                "Uruguay	乌拉圭	UY	598	¥0.341\n" +
                "Uzbekistan	乌兹别克斯坦	UZ	998	¥0.095\n" +
                "Vanuatu	瓦努阿图	VU	678	¥0.429\n" +
                "Venezuela	委内瑞拉	VE	58	¥0.221\n" +
                "Vietnam	越南	VN	84	¥0.210\n" +
                "Virgin Islands, British	英属处女群岛	VG	1284	¥0.210\n" +
                "Virgin Islands, US	美属维尔京群岛	VI	1340	¥0.429\n" +
                "Yemen	也门	YE	967	¥0.063\n" +
                "Zambia	赞比亚	ZM	260	¥0.315\n" +
                "Zimbabwe	津巴布韦	ZW	263	¥0.137";

        // Declared outside the loop but replaced with a new object at the start of every row. A
        // row's fields therefore never leak into the next bean.
        CountryBean bean = null;
        // Splitting on newline gives one string per row. The last row ends without a newline, so
        // no empty trailing row is produced. String.split would drop trailing empty strings
        // anyway.
        for(String item : temp.split("\n")){
            // A tab is not special in a regular expression, so this splits on each literal tab.
            // Spaces inside names such as "Cape Verde" stay within one column.
            String[] arr = item.split("\t");
            try {
                // The bean is created before any column is read. A row with fewer than five
                // columns still yields a bean: the fields whose index was never reached keep
                // whatever a new CountryBean holds.
                bean = new CountryBean();
                // For the row "Canada 加拿大 CA 1 ¥0.042", these assignments give name_en "Canada",
                // name_zh "加拿大", abb "CA", code "1" and price "¥0.042".
                bean.name_en = arr[0];
                bean.name_zh = arr[1];
                bean.abb = arr[2];
                // The code is kept as text, without the leading plus; getCountryNames adds the "+"
                // when it builds a label.
                bean.code = arr[3];
                // The price string is stored exactly as written, currency sign and three decimals
                // included, for example "¥0.429".
                bean.price = arr[4];
            }catch (IndexOutOfBoundsException e){
                // a short row keeps the fields read so far
            }

            // bean is always assigned before this point on each pass, so every row, short or
            // complete, is added once.
            if(null != bean) {
                countryBeans.add(bean);
            }
        }

        // The list length equals the number of rows in the table. Rows that share a dialling code
        // are all kept.
        return countryBeans;
    }

    /**
     * Returns one display label per country, in the same order as the list UserManager supplies,
     * so index i of the result matches element i of that list. Calling code can map a selected
     * index straight back to the bean. An empty list gives an empty array.
     */
    public static String[] getCountryNames(){
        // The locale is read once per call, so all labels in one result use the same language.
        boolean isZh = AppUtils.isZhCnLocale();
        // The source list comes from UserManager, not from loadCountries. The labels reflect
        // whatever that manager currently holds.
        List<CountryBean> beans = UserManager.getInstance().getCountries();
        // The array length is fixed from the list size read here. This relies on the list not
        // changing size while the loop runs.
        String[] strings = new String[beans.size()];
        for(int i=0; i<beans.size(); i++){
            CountryBean bean = beans.get(i);
            // The label is the chosen name, then the code in parentheses with a plus sign. For the
            // US bean this gives "United States(+1)" in a non-Chinese locale and "美国(+1)" when
            // isZh is true. A null name or code would appear as the text "null".
            strings[i] = (isZh ? bean.name_zh : bean.name_en) + "(+" + bean.code + ")";
        }
        // Positions match the list order, and labels can repeat a code, such as "(+1)" for both
        // Canada and United States.
        return strings;
    }
}
