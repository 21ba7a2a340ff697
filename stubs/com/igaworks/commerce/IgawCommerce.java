// Stand-in for IGAWorks' com.igaworks.commerce.IgawCommerce (the IGAWorks/Adbrix ad tracking service is
// not served here): the currency of a purchase, by its ISO 4217 code.
package com.igaworks.commerce;

public class IgawCommerce {

    public static final class Currency {

        private final String code;

        private Currency(String code) {
            this.code = code;
        }

        public static Currency getCurrencyByCurrencyCode(String code) {
            return new Currency(code);
        }

        @Override
        public String toString() {
            return code;
        }
    }
}
