/*
 * Stand-in for the maker's request/response library (ftcore): a message to and from its JSON form
 * (Gson does the JSON); lists of messages nest as arrays of objects.
 */
package ftcore;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FTMessageConverter {
    private final Gson _gson = new Gson();

    public String convertMessageToString(FTMessage message) {
        return _gson.toJson(toJson(message));
    }

    /**
     * Fills the message with the properties of a JSON object and returns it.
     */
    public <T extends FTMessage> T convertStringToMessage(String json, T message) {
        return fromJson(_gson.fromJson(json, JsonObject.class), message);
    }

    private JsonElement toJson(Object value) {
        if (value instanceof FTMessage) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, Object> entry : ((FTMessage) value).getProperties().entrySet())
                object.add(entry.getKey(), toJson(entry.getValue()));
            return object;
        }
        if (value instanceof List) {
            JsonArray array = new JsonArray();
            for (Object item : (List<?>) value)
                array.add(toJson(item));
            return array;
        }
        return _gson.toJsonTree(value);
    }

    private <T extends FTMessage> T fromJson(JsonObject object, T message) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet())
            message.setProperty(entry.getKey(), fromJson(entry.getValue()));
        return message;
    }

    private Object fromJson(JsonElement element) {
        if (element.isJsonObject())
            return fromJson(element.getAsJsonObject(), new FTResponse());
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray())
                list.add(fromJson(item));
            return list;
        }
        if (element.isJsonNull())
            return null;
        if (element.getAsJsonPrimitive().isBoolean())
            return element.getAsBoolean();
        if (element.getAsJsonPrimitive().isNumber()) {
            double number = element.getAsDouble();
            return number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE ? (Object) (int) number : number;
        }
        return element.getAsString();
    }
}
