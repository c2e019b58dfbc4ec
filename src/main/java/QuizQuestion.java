import java.util.Vector;

/**
 * One question of the "?" tile with its two options, the index of the right one (0 or 1) and
 * the explanation. The game fills questions with loadQuestionBank.
 */
public class QuizQuestion {

	public static Vector questions = new Vector();

	public String question;
	public String optionA;
	public String optionB;
	public int answer;
	public String explanation;

	public QuizQuestion(String question, String optionA, String optionB, int answer, String explanation) {
		this.question = question;
		this.optionA = optionA;
		this.optionB = optionB;
		this.answer = answer;
		this.explanation = explanation;
	}

	public static int randomIndex() {
		return Math.abs(RandomUtil.random.nextInt() % questions.size());
	}

	public static String getQuestion(int i) {
		return ((QuizQuestion) questions.elementAt(i)).question;
	}

	public static String getOptionA(int i) {
		return ((QuizQuestion) questions.elementAt(i)).optionA;
	}

	public static String getOptionB(int i) {
		return ((QuizQuestion) questions.elementAt(i)).optionB;
	}

	public static int getAnswer(int i) {
		return ((QuizQuestion) questions.elementAt(i)).answer;
	}

	public static String getExplanation(int i) {
		return ((QuizQuestion) questions.elementAt(i)).explanation;
	}
}
