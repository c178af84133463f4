/*
 * Stand-in for the native InstantMath math evaluator engine behind
 * com.fenvetra.nblite.mcore.InstantMath, which can't be had here.
 * It only evaluates plain arithmetic: numbers (with decimals), + - * / ^,
 * unary minus and parentheses. The exact result is a reduced fraction of
 * long longs (overflow fails the evaluation) and the approximate one is
 * that fraction as a decimal. It makes no assumptions and keeps no global
 * state, so calls may run on many threads at once.
 */
#include <jni.h>
#include <stdio.h>
#include <limits.h>

#define PARSE_FAILED 4
#define EVALUATE_FAILED 5

typedef struct {
	long long n;
	long long d; /* always > 0, gcd(n, d) == 1 */
} rat;

typedef struct {
	const char *p;
	int parse_failed;
	int evaluate_failed;
} parser;

static unsigned long long gcd(unsigned long long a, unsigned long long b)
{
	while (b != 0) {
		unsigned long long t = a % b;
		a = b;
		b = t;
	}
	return a;
}

static unsigned long long magnitude(long long v)
{
	return v < 0 ? -(unsigned long long)v : (unsigned long long)v;
}

/* Reduces n/d (d != 0) into a rat; returns 0 when it does not fit. */
static int make(long long n, long long d, rat *out)
{
	long long g = (long long)gcd(magnitude(n), magnitude(d));
	if (g <= 0)
		return 0; /* gcd 2^63 does not fit */
	n /= g;
	d /= g;
	if (d < 0) {
		if (n == LLONG_MIN || d == LLONG_MIN)
			return 0;
		n = -n;
		d = -d;
	}
	out->n = n;
	out->d = d;
	return 1;
}

static rat fail(parser *ps)
{
	rat zero = {0, 1};
	ps->evaluate_failed = 1;
	return zero;
}

static rat add(parser *ps, rat a, rat b, int subtract)
{
	long long g = (long long)gcd((unsigned long long)a.d, (unsigned long long)b.d);
	long long x, y, n, d;
	rat r;
	if (__builtin_mul_overflow(a.n, b.d / g, &x) || __builtin_mul_overflow(b.n, a.d / g, &y)
			|| (subtract ? __builtin_sub_overflow(x, y, &n) : __builtin_add_overflow(x, y, &n))
			|| __builtin_mul_overflow(a.d, b.d / g, &d) || !make(n, d, &r))
		return fail(ps);
	return r;
}

static rat mul(parser *ps, rat a, rat b)
{
	long long g1 = (long long)gcd(magnitude(a.n), (unsigned long long)b.d);
	long long g2 = (long long)gcd(magnitude(b.n), (unsigned long long)a.d);
	long long n, d;
	rat r;
	if (__builtin_mul_overflow(a.n / g1, b.n / g2, &n)
			|| __builtin_mul_overflow(a.d / g2, b.d / g1, &d) || !make(n, d, &r))
		return fail(ps);
	return r;
}

static rat divide(parser *ps, rat a, rat b)
{
	rat inv;
	if (b.n == 0 || !make(b.d, b.n, &inv))
		return fail(ps);
	return mul(ps, a, inv);
}

static rat power(parser *ps, rat base, rat e)
{
	rat r = {1, 1};
	unsigned long long m;
	if (e.d != 1)
		return fail(ps); /* only integer exponents stay rational */
	if (e.n < 0) {
		if (base.n == 0 || !make(base.d, base.n, &base))
			return fail(ps);
	}
	m = magnitude(e.n);
	while (m != 0 && !ps->evaluate_failed) {
		if (m & 1)
			r = mul(ps, r, base);
		m >>= 1;
		if (m != 0)
			base = mul(ps, base, base);
	}
	return r;
}

static void skip_space(parser *ps)
{
	while (*ps->p == ' ' || *ps->p == '\t' || *ps->p == '\n' || *ps->p == '\r')
		ps->p++;
}

static rat expr(parser *ps);
static rat unary(parser *ps);

static rat number(parser *ps)
{
	long long n = 0, d = 1;
	int digits = 0, fraction = 0, overflow = 0;
	rat r;
	for (;;) {
		char c = *ps->p;
		if (c >= '0' && c <= '9') {
			if (__builtin_mul_overflow(n, 10, &n) || __builtin_add_overflow(n, c - '0', &n)
					|| (fraction && __builtin_mul_overflow(d, 10, &d)))
				overflow = 1;
			digits++;
		} else if (c == '.' && !fraction) {
			fraction = 1;
		} else {
			break;
		}
		ps->p++;
	}
	if (digits == 0) {
		ps->parse_failed = 1;
		return fail(ps);
	}
	if (overflow || !make(n, d, &r))
		return fail(ps);
	return r;
}

/* primary := number | '(' expr ')' */
static rat primary(parser *ps)
{
	rat r;
	skip_space(ps);
	if (*ps->p == '(') {
		ps->p++;
		r = expr(ps);
		skip_space(ps);
		if (*ps->p != ')') {
			ps->parse_failed = 1;
			return r;
		}
		ps->p++;
		return r;
	}
	return number(ps);
}

/* factor := primary [ '^' unary ], so ^ binds to the right and takes a signed exponent */
static rat factor(parser *ps)
{
	rat base = primary(ps);
	skip_space(ps);
	if (*ps->p == '^') {
		rat e;
		ps->p++;
		e = unary(ps);
		return power(ps, base, e);
	}
	return base;
}

/* unary := '-' unary | factor, so -2^2 is -(2^2) */
static rat unary(parser *ps)
{
	skip_space(ps);
	if (*ps->p == '-') {
		rat minus_one = {-1, 1};
		ps->p++;
		return mul(ps, minus_one, unary(ps));
	}
	return factor(ps);
}

/* term := unary { ('*' | '/') unary } */
static rat term(parser *ps)
{
	rat r = unary(ps);
	for (;;) {
		char op;
		skip_space(ps);
		op = *ps->p;
		if (op != '*' && op != '/')
			return r;
		ps->p++;
		r = op == '*' ? mul(ps, r, unary(ps)) : divide(ps, r, unary(ps));
	}
}

/* expr := term { ('+' | '-') term } */
static rat expr(parser *ps)
{
	rat r = term(ps);
	for (;;) {
		char op;
		skip_space(ps);
		op = *ps->p;
		if (op != '+' && op != '-')
			return r;
		ps->p++;
		r = add(ps, r, term(ps), op == '-');
	}
}

static void throw_error(JNIEnv *env, int error)
{
	jclass cls = (*env)->FindClass(env, "com/fenvetra/nblite/mcore/InstantMathException");
	jmethodID init;
	jobject e;
	if (cls == NULL)
		return;
	init = (*env)->GetMethodID(env, cls, "<init>", "(I)V");
	if (init == NULL)
		return;
	e = (*env)->NewObject(env, cls, init, (jint)error);
	if (e != NULL)
		(*env)->Throw(env, (jthrowable)e);
}

JNIEXPORT jobject JNICALL Java_com_fenvetra_nblite_mcore_InstantMath_getResult(JNIEnv *env, jclass clazz, jstring input)
{
	const char *text = (*env)->GetStringUTFChars(env, input, NULL);
	parser ps = {text, 0, 0};
	rat r;
	char exact[48], approx[32];
	jclass cls;
	jmethodID init;

	(void)clazz;
	if (text == NULL)
		return NULL;
	r = expr(&ps);
	skip_space(&ps);
	if (*ps.p != '\0')
		ps.parse_failed = 1;
	(*env)->ReleaseStringUTFChars(env, input, text);
	if (ps.parse_failed || ps.evaluate_failed) {
		throw_error(env, ps.parse_failed ? PARSE_FAILED : EVALUATE_FAILED);
		return NULL;
	}

	if (r.d == 1)
		snprintf(exact, sizeof exact, "%lld", r.n);
	else
		snprintf(exact, sizeof exact, "%lld/%lld", r.n, r.d);
	snprintf(approx, sizeof approx, "%.10g", (double)r.n / (double)r.d);

	cls = (*env)->FindClass(env, "com/fenvetra/nblite/mcore/InstantMathResult");
	if (cls == NULL)
		return NULL;
	init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;)V");
	if (init == NULL)
		return NULL;
	/* the input is handed back as the parsed input */
	return (*env)->NewObject(env, cls, init, input, JNI_FALSE,
			(*env)->NewStringUTF(env, exact), (*env)->NewStringUTF(env, approx));
}
