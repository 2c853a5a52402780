package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportStatistics;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cloud's sport replies (SportDataAPI) into the app's records. A summary keeps the JSON
 * it came from as its source data, the form SportSummaryManager reads it back from.
 */
public final class SportDataParser {
    private static final Gson GSON = new Gson();

    private SportDataParser() {
    }

    /** The detail object of a detail reply's data. */
    public static SportDetail parseDetail(JSONObject data) {
        return GSON.fromJson(data.toString(), SportDetail.class);
    }

    /** The summaries listed under "summary" in a history reply's data; none when it has no list. */
    public static List<SportSummary> parseSummaries(JSONObject data) throws JSONException {
        List<SportSummary> summaries = new ArrayList<>();
        JSONArray items = data.optJSONArray("summary");
        for (int i = 0; items != null && i < items.length(); i++) {
            summaries.add(parseSummary(items.getJSONObject(i).toString()));
        }
        return summaries;
    }

    /** One summary as the cloud or the watch writes it, its JSON kept as its source data; empty text is none. */
    public static SportSummary parseSummary(String json) {
        SportSummary summary = GSON.fromJson(json, SportSummary.class);
        if (summary == null) throw new JsonParseException("No summary in \"" + json + "\"");
        summary.setSourceData(json);
        // the stored columns, derived as SportSummaryManager.get derives them
        summary.setDate(DateDay.from(summary.getTrackid() * 1000L).str());
        summary.setCal((int) new BigDecimal(summary.getSourceCalorie()).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue());
        summary.setDis((int) summary.getSourceDistance());
        summary.setAvgHr((int) summary.getSourceAvgHR());
        summary.setAvgFrequency((int) summary.getSourceAvgFrequency());
        return summary;
    }

    /** The totals in the data of a whole statistics reply. */
    public static SportStatistics parseStatistics(JSONObject response) throws JSONException {
        return GSON.fromJson(response.getJSONObject("data").toString(), SportStatistics.class);
    }
}
