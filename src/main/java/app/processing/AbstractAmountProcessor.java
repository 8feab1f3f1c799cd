/*
 * Base for cashbox request handlers that deal in money: they turn a private request into an
 * EcrCommand and an EcrResult back into a PrivateResponse, with helpers converting between minor
 * units and decimal strings.
 */
package app.processing;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.MessageException;
import app.cashbox.protocol.ServiceException;

import app.command.EcrCommand;

import com.sdk.common.entities.EcrResult;

import request.PrivateRequest;

import payment.response.PrivateResponse;

import typedrequest.TypedPrivateRequest;

public abstract class AbstractAmountProcessor<T_PARAMS extends BaseModel> extends TypedPrivateRequest<T_PARAMS> {

	public AbstractAmountProcessor() {
		super(0);
	}

	@Override
	public boolean isSupported()
	{
		return true;
	}

	/**
	 * Splits minor units into whole and fractional parts: 12345 becomes "123.45" and 7 becomes
	 * "0.07".
	 */
	public String formatAmount(final long value) {
		return String.format("%d.%02d", value / 100, value % 100);
	}

	/**
	 * Accepts a comma or a dot as the decimal separator: "12,5" gives 1250; null or empty input,
	 * or text that does not parse, throws MessageException.
	 */
	public Long parseAmount(final String amountStr) throws MessageException {

		if (amountStr == null || amountStr.isEmpty()) {
			throw new MessageException("Поле amount не заполнено", 0);
		}

		try {
			// сумма в копейках с округлением
			return Math.round(Double.parseDouble(amountStr.replace(",", ".")) * 100.0d);
		} catch (final NumberFormatException e) {
			throw new MessageException("Операція неможлива", 0);
		}
	}

	/**
	 * Формирование запроса к ДПП
	 */
	public abstract EcrCommand buildRequest(final PrivateRequest request) throws ServiceException;

	/**
	 * Разбор ответа от ДПП
	 *
	 * @param ecrResult результат работы ДПП
	 */
	public abstract PrivateResponse buildResult(final EcrResult ecrResult, final PrivateRequest request);

	public AbstractAmountProcessor(int i) {
		super(0);
	}
}
