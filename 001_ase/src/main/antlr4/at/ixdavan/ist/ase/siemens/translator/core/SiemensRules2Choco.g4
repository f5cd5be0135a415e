/*
 * Rules of a Siemens knowledge base, each ending with ';', e.g.
 *   gis_Voltage >= 110 -> (gis_Color == "red" or gis_Color in {"blue", "green"});
 * A value is a quoted string or an integer; a comparison has a variable on its left.
 */
grammar SiemensRules2Choco;

model : statement_list EOF ;

statement_list : constraint* ;

constraint : expression ';' ;

expression
    : expression '>=' expression                        # GreaterEqual
    | expression '<' expression                         # LessThan
    | expression '==' expression                        # Equal
    | expression '!=' expression                        # NotEqual
    | ID 'in' enum_values                               # In
    | expression 'and' expression                       # And
    | expression 'or' expression                        # Or
    | <assoc = right> expression '->' expression        # Implication
    | '(' expression ')'                                # Parens
    | ID                                                # Id
    | VALUE                                             # Value
    ;

enum_values : '{' VALUE (',' VALUE)* '}' ;

ID : [a-zA-Z_] [a-zA-Z_0-9]* ;
VALUE : '"' ~["\r\n]* '"' | '-'? [0-9]+ ;
WS : [ \t\r\n]+ -> skip ;
