package util;

import java.text.DecimalFormat;

/**
 * Formats a price from a payload as rupees with grouping, for example "1299" gives "\u20B9 1,299".
 * Text that is no number is shown as it came.
 */
public class PriceFormatter {

    public static String format(String price) {
        if (StringUtils2.isEmpty(price))
            return "";
        try {
            double value = Double.parseDouble(price.replace(",", "").trim());
            return "\u20B9 " + new DecimalFormat("#,##0.##").format(value);
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
