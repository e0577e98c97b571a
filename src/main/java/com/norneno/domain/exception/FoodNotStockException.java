/*
 * Carries a food's name, its stock count and its needed count, which PresentationErrorProcessor
 * formats into the stock error message.
 */
package com.norneno.domain.exception;

/**
 * Блюда нет в наличии в нужном количестве
 */

public class FoodNotStockException extends Exception {

    private final int stockCount;
    private final int needCount;
    final String name;

    public String getName() {
        return name;
    }

    public int getStockCount() {
        return stockCount;
    }

    public int getNeedCount() {
        return needCount;
    }

    /**
     * Takes stockCount before needCount, the reverse of the order in which the two counts are
     * formatted.
     */
    public FoodNotStockException(String name, int stockCount, int needCount) {
        this.name = name;
        this.stockCount = stockCount;
        this.needCount = needCount;
    }
}
