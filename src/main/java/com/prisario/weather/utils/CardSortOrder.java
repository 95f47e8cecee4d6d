/*
 * Gives each card type code a sort position equal to the order in which it was registered. The
 * static block fills the table once, and getOrderOf reads a position back, for example 100→0,
 * 200→1 and 1700→2.
 */
package com.prisario.weather.utils;

import java.util.HashMap;

/**
 * 卡片排序常量（使用类型代码）
 */
public class CardSortOrder {
    private static final HashMap<Integer, Integer> codeToIndex = new HashMap<>(32);
    private static int nextIndex = 0;

    static {
        // 按顺序注册（类型代码 → 序号）
        register(100);
        register(200);
        register(1700);
        register(300);
        register(400);
        register(1100);
        register(1400);
        register(500);
        register(600);
        register(700);
        register(800);
        register(900);
        register(1500);
        register(1000);
        register(1800);
    }

    public static int getOrderOf(int typeCode) {
        Integer order = codeToIndex.get(typeCode);
        // Unregistered codes also get 0, the same position as code 100.
        return order == null ? 0 : order;
    }

    public static void register(int typeCode) {
        // Registering a code again overwrites its position with the next higher index, and the
        // counter still advances.
        codeToIndex.put(typeCode, nextIndex);
        nextIndex++;
    }
}
