/*
 * Card-read request handler: it builds a local-logic EcrCommand with no amount, hands it to the
 * cashbox listener and maps the returned EcrResult into serialized response bytes. Track data and
 * the hash are passed on only when they pass the FlowTokens check.
 */
package app.processing;

import java.util.ArrayList;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox.protocol.ServiceException;

import app.cashbox2.CashboxCallbacks;

import app.command.EcrCommand;

import app.command2.CommandNames;

import app.flow.FlowTokens;

import app.receipt2.TransactionType;

import com.sdk.common.entities.EcrResult;

import request.PrivateRequest;

import payment.response.PrivateResponse;
import payment.response.ReadCardBankPrivateResponse;

public class ReadCardProcessor extends AbstractAmountProcessor<BaseModel> {

	public ReadCardProcessor() {
		super(0);
	}

	@Override
	public byte[] process(final CashboxCallbacks.CashboxListener listener) {

		byte[] result;

		try {
			EcrCommand command = buildRequest(this);
			EcrResult ecrResult = listener.handle(command);
			PrivateResponse response = buildResult(ecrResult, this);
			result = ResponseJsonMapper.toBytes(response);

		} catch (ServiceException e) {
			PrivateResponse.PrivateResponseBuilder builder = PrivateResponse.newBuilder();
			result = ResponseJsonMapper.toBytes(builder.withMethod(getMethod()).withStep(getStep())
					.withError(true).withErrorDescription(e.getDescription()).build());
		}
		return result;
	}

	@Override
	public EcrCommand buildRequest(final PrivateRequest request) throws ServiceException {

		// Order matters: the local read-card command comes first, then the ECR result command.
		ArrayList<String> commandsOfLocalLogic = new ArrayList<>();
		commandsOfLocalLogic.add(CommandNames.PRIVAT_LOCAL_READ_CARD);
		commandsOfLocalLogic.add(CommandNames.ECR_RESULT);

		EcrCommand.EcrCommandBuilder<?, ?> builder = EcrCommand.builder();
		// Amount and operation are both zero because this transaction only reads the card.
		builder = builder.setAmount(0L).
				setOperation(0)
				.setTransactionType(TransactionType.READ_CARD_BANK)
				.setLocalLogic(true)
				.setCommandsOfLocalLogic(commandsOfLocalLogic);

		return new EcrCommand(builder);
	}

	@Override
	public PrivateResponse buildResult(EcrResult ecrResult, PrivateRequest request) {

		String errorDescription = "";

		// Each of the hash and the three tracks falls back to an empty string when it is null or
		// when FlowTokens.hasPercentPair reports true for it.
		String panHash = ecrResult.getPanHash() != null && !FlowTokens.hasPercentPair(ecrResult.getPanHash()) ? ecrResult.getPanHash() : "";
		String track1 = ecrResult.getTrack1() != null && !FlowTokens.hasPercentPair(ecrResult.getTrack1()) ? ecrResult.getTrack1() : "";
		String track2 = ecrResult.getTrack2() != null && !FlowTokens.hasPercentPair(ecrResult.getTrack2()) ? ecrResult.getTrack2() : "";
		String track3 = ecrResult.getTrack3() != null && !FlowTokens.hasPercentPair(ecrResult.getTrack3()) ? ecrResult.getTrack3() : "";

		ReadCardBankPrivateResponse.ReadCardBankResponseParams params = ReadCardBankPrivateResponse.ReadCardBankResponseParams.newBuilder()
				.withHash(panHash).withTrack1(track1).withTrack2(track2).withTrack3(track3).build();

		PrivateResponse.PrivateResponseBuilder builder = PrivateResponse.newBuilder()
				.withParams(params).withStep(request.getStep())
				.withMethod(request.getMethod()).withError(!ecrResult.isSuccess());

		// Описание ошибки из ARIAErr
		if (!FlowTokens.hasPercentPair(ecrResult.getAriaErrMessage())) {
			errorDescription = ecrResult.getAriaErrMessage();
		}

		return builder.withErrorDescription(errorDescription).build();
	}
}
