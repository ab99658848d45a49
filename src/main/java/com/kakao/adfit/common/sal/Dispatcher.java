package com.kakao.adfit.common.sal;

import android.content.Context;

import org.json.JSONException;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * 저장된 데이터를 받아서 Parser 에서 JSON 문자열로 변경후, Sender 로 전송하는 클래스
 *
 */
public final class Dispatcher {

    /**
     * 데이터를 Json 형식으로 변환하는 Parser
     */
    private final SalParser salParser;

    /**
     * 변환된 데이터를 전송하는 Sender
     */
    private final SalSender salSender;

    public Dispatcher(@NotNull final Context context) {
        salParser = new SalParser(context);
        salSender = new SalSender(context);
    }

    /**
     * @param model 데이터
     * @return 전송 여부
     * @throws JSONException json 변환 실패시
     */
    public boolean dispatch(@NotNull final DailyLog model) throws JSONException {
        // Logs whose day started eight or more days before now are never sent.
        if (!LogDate.isAvailableDate$default(model.getLogDate(), 0L, 1, null)) {
            return false;
        }
        String jsonString = salParser.parse(model);
        if (!StringsKt.isBlank((CharSequence) jsonString)) {
            // The result of send is not checked. true only means a non-blank JSON string was
            // handed to the sender.
            salSender.send(jsonString);
            return true;
        }
        return false;
    }
}
